/*
 * Turns discount definitions into signed booking amounts and list entries. calculatePrice maps
 * each numeric type to a percent or absolute rule, rounded to cents. Discounts and tip corrections
 * come out negative; charges and tips come out positive. getAllModifierItems builds a header plus
 * one item per activatable discount the operator may use, and flags those whose number already
 * appears on a discount receipt. checkDiscountPermission and checkIfDiscountAllreadyGotUsed supply
 * those two checks, and getDiscountString gives the display text.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.util.Log;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.ui.adapteritems.ModifierItem;

import java.util.ArrayList;
import java.util.List;

public class DiscountHelper {
    /**
     * Type codes compared with Discount.getType(). A value outside 1 to 6 makes calculatePrice
     * return 0.
     */
    public static final int DISCOUNT_TYPE_PERCENT_DISCOUNT = 1;

    public static final int DISCOUNT_TYPE_PERCENT_CHARGE = 2;

    public static final int DISCOUNT_TYPE_ABSOLUT_DISCOUNT = 3;

    public static final int DISCOUNT_TYPE_ABSOLUT_CHARGE = 4;

    public static final int DISCOUNT_TYPE_TIP = 5;

    public static final int DISCOUNT_TYPE_TIP_CORRECTION = 6;

    private Context context;

    public DiscountHelper(Context context) {
        this.context = context;
    }

    public double calculatePrice(String price, Discount mDiscount) {
        double taxedPrice = Double.parseDouble(price);
        return calculatePrice(taxedPrice, mDiscount);
    }

    /**
     * Returns the signed adjustment, not the adjusted price. Percent types scale taxedPrice, and
     * absolute types ignore it.
     */
    public double calculatePrice(double taxedPrice, Discount mDiscount) {
        double price = 0;

        switch (mDiscount.getType()) {
            case DISCOUNT_TYPE_PERCENT_DISCOUNT:
                price = calcTypePercentDiscount(taxedPrice, mDiscount.getValue());
                break;

            case DISCOUNT_TYPE_PERCENT_CHARGE:
                price = calcTypePercentCharge(taxedPrice, mDiscount.getValue());
                break;

            case DISCOUNT_TYPE_ABSOLUT_DISCOUNT:
                price = calcTypeAbsolutDiscount(mDiscount.getValue());
                break;

            case DISCOUNT_TYPE_ABSOLUT_CHARGE:
                price = calcTypeAbsolutCharge(mDiscount.getValue());
                break;
            // A tip is booked like an absolute charge, and a tip correction like an absolute
            // discount.
            case DISCOUNT_TYPE_TIP:
                price = calcTypeAbsolutCharge(mDiscount.getValue());
                break;
            case DISCOUNT_TYPE_TIP_CORRECTION:
                price = calcTypeAbsolutDiscount(mDiscount.getValue());
                break;
        }

        // Rounds to two decimals. For example, 10 percent off 12.34 gives -1.234; times 100 that
        // is -123.4, Math.round makes -123, so the result is -1.23.
        price = Math.round(price * 100.0) / 100.0;
        return price;
    }

    private double calcTypePercentDiscount(double taxedPrice, String value) {
        double discountValue = Double.parseDouble(value);
        double price = taxedPrice * (discountValue / 100.0) * -1;
        return price;
    }

    private double calcTypePercentCharge(double taxedPrice, String value) {
        double discountValue = Double.parseDouble(value);
        double price = taxedPrice * (discountValue / 100.0);
        return price;
    }

    private double calcTypeAbsolutDiscount(String value) {
        double discountValue = Double.parseDouble(value);
        double price = discountValue * -1;
        return price;
    }

    private double calcTypeAbsolutCharge(String value) {
        double price = Double.parseDouble(value);
        return price;
    }

    public ArrayList<ModifierItem> getAllModifierItems() {
        ArrayList<ModifierItem> modifierItems = new ArrayList<>();
        DbDiscount dbDiscount = new DbDiscount(context);
        List<Discount> activatableDiscounts = dbDiscount.getAllActivatable();

        ModifierItem headerItem =
                new ModifierItem(null,
                        null,
                        false,
                        false,
                        true,
                        context.getResources().getString(R.string.FUNCTIONS_DISCOUNTS),
                        false);
        modifierItems.add(headerItem);
        Discount currentDiscount;
        // Loaded once and passed in, so checkDiscountPermission does not reload it for each
        // discount. The header added before this means the list is never empty.
        String discountPermissions = new SharedPreferencesManager(context).loadOperatorDiscountPermissions();
        for (int i = 0; i < activatableDiscounts.size(); ++i) {
            currentDiscount = activatableDiscounts.get(i);
            if (checkDiscountPermission(discountPermissions, currentDiscount.getNo())){
                ModifierItem mItem =
                        new ModifierItem(null,
                                currentDiscount,
                                true,
                                false,
                                false,
                                "",
                                checkIfDiscountAllreadyGotUsed(currentDiscount));
                modifierItems.add(mItem);
            }
        }
        return modifierItems;
    }

    /**
     * Percent types show the raw value with a percent sign, absolute types show a formatted
     * amount, and tip types show only the name. A null discount gives an empty string.
     */
    public String getDiscountString(Discount discount) {
        if (discount == null) {
            return "";
        }
        Utilities utilities = new Utilities(context);
        String output = "";
        if (discount.getType() == DISCOUNT_TYPE_PERCENT_DISCOUNT || discount.getType() == DISCOUNT_TYPE_PERCENT_CHARGE) {
            output = discount.getName() + " " + discount.getValue() + " %";
        } else if (discount.getType() == DISCOUNT_TYPE_ABSOLUT_DISCOUNT
                || discount.getType() == DISCOUNT_TYPE_ABSOLUT_CHARGE) {
            output = discount.getName() + " " + utilities.formatPrice(discount.getValue());
        } else  {
            output = discount.getName();
        }
        return output;
    }

    /**
     * True when any discount receipt carries this discount's number. The receipts are queried
     * again on every call.
     */
    public boolean checkIfDiscountAllreadyGotUsed(Discount discount) {
        boolean result = false;
        DbReceipt dbReceipt = new DbReceipt(context);
        List<Receipt> discounts = dbReceipt.getAllDiscountReceipts();
        Log.v("DiscountHelper", "Size Discounter " + discounts.size());

        for (int i = 0; i < discounts.size(); ++i) {
            Receipt receipt = discounts.get(i);
            if (discount.getNo() == receipt.getNo()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The operator's overall discount flag is checked first. Then character number-1 of the string
     * decides: '0' denies and any other character permits. For example, "101" denies number 2 and
     * permits 1 and 3. Numbers of zero or less, or past the string's end, are permitted. A null
     * string is loaded from preferences.
     */
    public boolean checkDiscountPermission(String discountListString, int number) {
        SharedPreferencesManager spManager = new SharedPreferencesManager(context);
        boolean hasPermission = spManager.loadOperatorPermissionDiscount();
        if (!hasPermission) {
            return false;
        }
        if (discountListString == null) {
            discountListString = spManager.loadOperatorDiscountPermissions();
        }
        boolean permitted = true;
        if (number > 0 && discountListString.length() >= number) {
            if (discountListString.charAt(number - 1) == '0') {
                permitted = false;
            }
        }
        return permitted;
    }

}
