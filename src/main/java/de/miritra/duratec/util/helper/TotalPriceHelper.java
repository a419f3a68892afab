/*
 * Computes the money total of the stored receipt lines, choosing which set of lines to read by an
 * integer mode that is passed straight to DbReceipt.getAll. calculateAllReceiptPrice sorts each
 * line by its type letter: "P", "S" and "F" lines go through calculateReceiptPrice, and "D" lines
 * go through calculateDiscountPrice. Those in turn read additions, modifiers and FM groups of the
 * line from their own tables through per-line helpers. calculateTotalPrice combines the old and
 * new sets with the deposit, or returns a stored total instead. No results are cached: every call
 * builds fresh database accessors from mContext and rereads the tables.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.util.ArrayList;
import java.util.List;

public class TotalPriceHelper {

    private static final String TAG = TotalPriceHelper.class.getSimpleName();
    /**
     * Used only to build the database accessors and preference managers that each calculation
     * creates.
     */
    private Context mContext;

    public TotalPriceHelper(Context context) {
        mContext = context;
    }

    /**
     * Mode 1 sums the current lines; the discount logic below only recomputes percentage discounts
     * in this mode.
     */
    public double calculateNewReceiptPrice() {
        return calculateAllReceiptPrice(1);
    }

    /**
     * Mode 0 sums the earlier lines; in this mode stored line prices are taken without multiplying
     * by the factor.
     */
    public double calculateOldReceiptPrice() {
        return calculateAllReceiptPrice(0);
    }

    /**
     * Mode 3 takes its own branch in calculateReceiptPrice, adding additions or FM groups directly
     * instead of applying modifiers.
     */
    public double calculateSplitReceiptPrice() {
        return calculateAllReceiptPrice(3);
    }

    public double calculateFMReceiptPrice() { return calculateAllReceiptPrice(4); }

    public double calculateTotalPrice() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        // Outside demo mode, once navigation is in the finance-finished state, the total is read
        // back from the stored string rather than summed from the lines.
        if (!sharedPreferencesManager.loadIsDemoModeActive() && sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED) {
            try {
                return Double.parseDouble(sharedPreferencesManager.loadGCTotal());
            } catch (NumberFormatException nfe) {
                // A stored total that does not parse is reported as zero rather than raising an
                // error.
                return 0;
            }
        } else {
            double oldReceiptPrice = calculateOldReceiptPrice();
            double newReceiptPrice = calculateNewReceiptPrice();
            double deposit = sharedPreferencesManager.loadDeposit();
            // For example, old 10.00 plus new 5.50 minus a deposit of 2.00 gives 13.50.
            return oldReceiptPrice + newReceiptPrice - deposit;
        }
    }

    public double calculateAllReceiptPrice(int mode) {
        double totalPrice = 0;
        DbReceipt dbReceipt = new DbReceipt(mContext);
        // Line types other than P, D, S and F add nothing, and an empty list gives 0.
        List<Receipt> receiptList = dbReceipt.getAll(mode);
        for (int i = 0; i < receiptList.size(); i++) {
            Receipt receipt = receiptList.get(i);

            if (receipt.getType().equals("P")) {
                totalPrice += calculateReceiptPrice(receipt, mode);
            } else if (receipt.getType().equals("D")) {
                totalPrice += calculateDiscountPrice(receipt, mode);
            } else if (receipt.getType().equals("S")) {
                totalPrice += calculateReceiptPrice(receipt, mode);
            } else if (receipt.getType().equals("F")) {
                totalPrice += calculateReceiptPrice(receipt, mode);
            }
        }

        return totalPrice;
    }

    private double calculateReceiptPrice(Receipt receipt, int mode) {
        double totalPrice = 0;
        // A factor of zero or below makes the line count 0; a factor that does not parse throws
        // NumberFormatException.
        if (Double.parseDouble(receipt.getFactor()) > 0) {
            if (mode == 0) {
                // Mode 0 uses the stored price as is, with no factor applied, while its additions
                // are still scaled by the factor.
                totalPrice = Double.parseDouble(receipt.getPrice());

                double additivePrice = calculateAdditivePrice(receipt, mode);
                totalPrice += additivePrice;
            } else {
                if (mode != 3) {
                    // The price times the factor is only a fallback: calculateModifierPrice
                    // replaces it when modifiers exist and adds category-1 additives. For example,
                    // price 2.50 and factor 2 with no additions gives 5.00.
                    totalPrice = calculateModifierPrice(receipt, Double.parseDouble(receipt.getPrice()) * Double.parseDouble(receipt.getFactor()));
                } else {
                    totalPrice = Double.parseDouble(receipt.getPrice()) * Double.parseDouble(receipt.getFactor());
                    // Menu id 0 means plain additions; otherwise, for non-F lines, FM group prices
                    // are added.
                    if (receipt.getMenuid() == 0) {
                        double additivePrice = calculateAdditivePrice(receipt, mode);
                        totalPrice += additivePrice;
                    } else if (!receipt.getFactor().contentEquals("0") && !receipt.getType().equals("F")) {
                        double additivePrice = calculateFrenchMenuPrice(receipt);
                        totalPrice += additivePrice;
                    }
                }
            }
            // F lines get their FM group prices in every mode, after the mode-specific part.
            if (receipt.getType().equals("F")) {
                double additivePrice = calculateFrenchMenuPrice(receipt);
                totalPrice += additivePrice;
            }
        }

        return totalPrice;
    }

    /**
     * In mode 1, a percentage discount or surcharge line is recomputed against a running subtotal.
     * Every other case, including fixed amounts, other modes and an unknown discount number,
     * returns the stored price of the line.
     */
    public double calculateDiscountPrice(Receipt receipt, int mode) {
        if (mode == 1) {
            DbDiscount dbDiscount = new DbDiscount(mContext);
            Discount discount = dbDiscount.getOneByNumber(receipt.getNo());
            if (discount != null && (discount.getType() == DiscountHelper.DISCOUNT_TYPE_PERCENT_DISCOUNT || discount.getType() == DiscountHelper.DISCOUNT_TYPE_PERCENT_CHARGE)) {
                DbReceipt dbReceipt = new DbReceipt(mContext);
                // The subtotal starts from all mode-0 lines and then adds the mode-1 lines up to
                // this one. For example, old 10.00 plus earlier lines of 5.00 gives DiscountHelper
                // a base of 15.00.
                double receiptPrice = calculateOldReceiptPrice(); // Start with the chosen receipt prices
                List<Receipt> receiptList = dbReceipt.getAll(mode); // Grab the current GC
                for (int i = 0; i < receiptList.size(); i++) {
                    Receipt receipt1 = receiptList.get(i);
                    if (receipt1.getId() != receipt.getId()) {
                        if (receipt1.getType().equals("P")) {
                            receiptPrice += calculateReceiptPrice(receipt1, mode);
                        } else if (receipt1.getType().equals("D")) {
                            // An earlier percentage discount is itself recomputed recursively
                            // against its own preceding lines.
                            receiptPrice += calculateDiscountPrice(receipt1, mode);
                        } else if (receipt1.getType().equals("S")) {
                            receiptPrice += calculateReceiptPrice(receipt1, mode);
                        } else if (receipt1.getType().equals("F")) {
                            receiptPrice += calculateReceiptPrice(receipt1, mode);
                        }
                    } else {
                        // Stopping at this line's id limits the discount to the lines listed
                        // before it.
                        break;
                    }
                }

                DiscountHelper discountHelper = new DiscountHelper(mContext);
                return discountHelper.calculatePrice(receiptPrice, discount);
            }
        }
        return Double.parseDouble(receipt.getPrice());
    }

    /**
     * Reads additions with the 0 flag, the same query calculateModifierPrice uses for additives.
     */
    private double calculateAdditivePrice(Receipt receipt, int mode) {
        double additivePrice = 0;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        List<ReceiptAddition> receiptAdditionList = new ArrayList<>();
        receiptAdditionList = dbReceiptAddition.getAllPlusSubReceiptsView(receipt.getId(), 0);

        for (int i = 0; i < receiptAdditionList.size(); i++) {
            ReceiptAddition receiptAddition = receiptAdditionList.get(i);
            if (mode == 0) {
                // A factor that rounds to 0 is replaced by 1 so that the division below cannot
                // divide by zero; the change affects only this in-memory object.
                if (Math.round(Float.parseFloat(receiptAddition.getFactor())) == 0) {
                    receiptAddition.setFactor("1");
                }
                // Mode 0 turns the stored addition price back into a unit price before scaling.
                // For example, 1.00 over factor 2, times a line factor of 3, gives 1.50.
                additivePrice += Double.parseDouble(receiptAddition.getPrice()) / Double.parseDouble(receiptAddition.getFactor()) * Double.parseDouble(receipt.getFactor());
            } else {
                additivePrice += Double.parseDouble(receiptAddition.getPrice()) * Double.parseDouble(receipt.getFactor());
            }
        }

        return additivePrice;
    }

    public double calculateModifierPrice(Receipt receipt, double totalPrice) {
        double modifierPrice = 0;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        DbModifier dbModifier = new DbModifier(mContext);
        ModifierHelper modifierHelper = new ModifierHelper(mContext);
        DbPlu dbPlu = new DbPlu(mContext);
        Utilities utility = new Utilities(mContext);
        ArrayList<ReceiptAddition> receiptAdditionAdditiveList = (ArrayList<ReceiptAddition>) dbReceiptAddition.getAllPlusSubReceiptsView(receipt.getId(), 0);
        // Flag 1 selects the modifiers of the line, and flag 0 above selects its additives.
        ArrayList<ReceiptAddition> receiptAdditionModifierList = (ArrayList<ReceiptAddition>) dbReceiptAddition.getAll(receipt.getId(), 1);

        // With no modifiers, the totalPrice passed in is kept unchanged as the base.
        if (receiptAdditionModifierList.size() > 0) {
            List<ReceiptAddition> receiptAdditionCountedList = new ArrayList<>();
            double price = Double.parseDouble(receipt.getPrice());
            for (int i = 0; i < receiptAdditionModifierList.size(); i++) {
                ReceiptAddition receiptAdditionModifier = receiptAdditionModifierList.get(i);
                Modifier modifier = dbModifier.getOneByNumber(receiptAdditionModifier.getNo());
                Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));
                // Each modifier is applied at most once, because the counted list rejects
                // duplicates, and only when ModifierHelper allows it for this PLU.
                if (!(modifierHelper.checkForDuplicateModifier(receiptAdditionModifier, receiptAdditionCountedList))) {
                    if (modifierHelper.checkUnmodifiedModifier(plu, modifier, receiptAdditionModifier)) {
                        price = modifierHelper.calculatePrice(price, modifier, plu);
                        receiptAdditionCountedList.add(receiptAdditionModifier);
                    }
                }
            }
            // Modifiers change the unit price, so the factor is applied only after all of them.
            totalPrice = price * Double.parseDouble(receipt.getFactor());
        }

        if (receiptAdditionAdditiveList.size() > 0) {
            double additivePrice = 0;
            for (int i = 0; i < receiptAdditionAdditiveList.size(); i++) {
                ReceiptAddition receiptAddition = receiptAdditionAdditiveList.get(i);
                // Additives are added only when the line's category is 1; each result already
                // includes the line factor.
                if (receipt.getCategory() == 1) {
                    additivePrice += utility.calcPriceForReceiptWithModifiersAsNumber(receiptAddition, receiptAddition.getFactor(), receiptAddition.getPrice(), receiptAdditionModifierList, receipt);
                }
            }
            totalPrice += additivePrice;
        }

        modifierPrice = totalPrice;
        return modifierPrice;
    }

    /**
     * For example, a group at 4.00 with one addition at 1.00 on a line with factor 2 gives 10.00.
     */
    private double calculateFrenchMenuPrice(Receipt receipt) {
        double frenchMenuPrice = 0;
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(mContext);
        List<ReceiptFmGroup> receiptFmGroupList = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
        for (int i = 0; i < receiptFmGroupList.size(); i++) {
            ReceiptFmGroup receiptFmGroup = receiptFmGroupList.get(i);
            double price = Double.parseDouble(receiptFmGroup.getPrice()) * Double.parseDouble(receipt.getFactor());
            frenchMenuPrice += price;
            List<ReceiptFmGroupAddition> receiptFmGroupAdditionList = dbReceiptFmGroupAddition.getAllFromReceiptId(receiptFmGroup.getId(), 0);
            for (int j = 0; j < receiptFmGroupAdditionList.size(); j++) {
                ReceiptFmGroupAddition receiptFmGroupAddition = receiptFmGroupAdditionList.get(j);
                price = Double.parseDouble(receiptFmGroupAddition.getPrice()) * Double.parseDouble(receipt.getFactor());
                frenchMenuPrice += price;
            }
        }
        return frenchMenuPrice;
    }
}
