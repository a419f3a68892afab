/*
 * Keeps a table of selected price modifiers, fills it from user toggles on a sliding tab selector
 * or from modifier items, and applies those selections to receipt lines as additions carrying a
 * computed price. When an article is added, addModifierToReceipt walks the selected rows. It keeps
 * those that the article's PLU permission string allows and whose time windows are open, and
 * prices each one through calculatePrice. Effects that reach existing lines (last article, all
 * articles before, whole receipt) are written at once through saveModifierSingleData and
 * saveModifierForReceipt. One-shot effects are then deleted from the selection. The selector
 * layout, the PLU filter list, the per-modifier maps of receipt ids and the change listener are
 * static, so every instance shares them. initializeSelector must run before
 * refreshSelectedModifierLayout can update anything, and setPluList must run before it if the tabs
 * are to be filtered.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.database.dbentity.DbModifierSelectedTime;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.ModifierSelectedTime;
import de.miritra.duratec.entity.ModifierTime;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Price;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.ui.adapteritems.ModifierItem;
import de.miritra.duratec.ui.view.SlidingSelectLayout;
import de.miritra.duratec.ui.view.SlidingTabLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class for handling modifiers.
 */
public class ModifierHelper {

    /**
     * Codes compared with Modifier.getType() in getModifierDescription, calculatePrice,
     * checkUnmodifiedModifier and pressModifierItem; they are matched exactly as stored and are
     * not contiguous.
     */
    public static final int MODIFIER_TYPE_TAX_SHIFT = 1;

    public static final int MODIFIER_TYPE_DISCOUNT = 2;

    public static final int MODIFIER_TYPE_PRICE_SHIFT = 3;

    public static final int MODIFIER_TYPE_SORT_GROUP_SHIFT = 9;

    public static final int MODIFIER_TYPE_HOUSE_RECEIPT = 7;

    public static final int MODIFIER_TYPE_PRICE_SHIFT_NOT_NULL = 12;

    public static final int MODIFIER_TYPE_PERCENT_DISCOUNT_CHARGE = 19;

    public static final int MODIFIER_TYPE_ABSOLUT_DISCOUNT_CHARGE = 20;

    public static final int MODIFIER_TYPE_HALF_PINT = 24;

    /**
     * Codes compared with getEffect(); next-article, last-article and all-articles-before effects
     * are the ones deactivateModifier removes from the selection after use.
     */
    public static final int MODIFIER_EFFECT_NEXT_ARTICLE = 1;

    public static final int MODIFIER_EFFECT_ALL_NEXT_ARTICLES_WHOLE_RECEIPT = 2;

    public static final int MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT = 4;

    public static final int MODIFIER_EFFECT_LAST_ARTICLE = 6;

    public static final int MODIFIER_EFFECT_ALL_ARTICLES_BEFORE = 7;

    /**
     * Time, global and netwide effects form the default set that isDefaultModifier and
     * getHiddenModifier share.
     */
    public static final int MODIFIER_EFFECT_TIME = 8;

    public static final int MODIFIER_EFFECT_GLOBAL = 9;

    public static final int MODIFIER_EFFECT_NETWIDE = 14;
    /**
     * Static so that a refresh from any instance reaches the selector registered by
     * initializeSelector; while it is null, refreshSelectedModifierLayout returns without doing
     * anything.
     */
    private static SlidingSelectLayout modifierSelectLayout;
    static int modifierApplied;
    /**
     * Per modifier number, the receipt ids from the last press that reached at least one new line;
     * pressModifierItem compares each new press against it to choose which toast to show.
     */
    static HashMap<Integer, ArrayList<Integer>> lastAppliedModifierReceipts = new HashMap<>();
    /**
     * Per modifier number, the receipt ids that received an addition since that modifier was last
     * pressed; pressModifierItem resets the entry to an empty list before applying.
     */
    static HashMap<Integer, ArrayList<Integer>> appliedModifierReceipts = new HashMap<>();
    /**
     * Static, so setOnChangeModifierListener replaces the listener for every instance; it is
     * notified after each press and after each deactivation.
     */
    static ModifierChangeListener modifierChangeListener = null;
    private Context context;

    public ModifierHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns effect codes, not modifier numbers, and holds the same three effects that
     * isDefaultModifier tests.
     */
    public ArrayList<Integer> getHiddenModifier() {
        ArrayList<Integer> hiddenList = new ArrayList<>();
        hiddenList.add(MODIFIER_EFFECT_GLOBAL);
        hiddenList.add(MODIFIER_EFFECT_NETWIDE);
        hiddenList.add(MODIFIER_EFFECT_TIME);
        return hiddenList;
    }

    /**
     * Global and netwide modifiers are allowed only when the stored spec string has '1' at the
     * modifier's 1-based number; every other effect passes. Example: number 3 with spec "0010"
     * reads charAt(2) = '1' and returns true, while spec "01" is shorter than 3 and returns false.
     */
    public boolean checkSpecMod(Modifier mod) {
        if (mod.getEffect() == MODIFIER_EFFECT_GLOBAL || mod.getEffect() == MODIFIER_EFFECT_NETWIDE) {
            String spec = new SharedPreferencesManager(context).loadSpecMod();
            // The length and sign checks run before charAt, so a short spec string or a number of
            // zero or less gives false instead of throwing.
            if (spec.length() < mod.getNo() || mod.getNo() <= 0 || spec.charAt(mod.getNo() - 1) != '1') {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Copies each default modifier that passes checkSpecMod into the selected table, together with
     * copies of its time windows. A modifier whose number is already selected is left alone, so
     * repeated calls do not create duplicates.
     */
    public void addDefaultModifierSelected() {
        DbModifier dbModifier = new DbModifier(context);
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        DbModifierSelectedTime dbModifierSelectedTime = new DbModifierSelectedTime(context);

        List<Modifier> mods = dbModifier.getDefaultModifier();
        for (Modifier mod : mods) {
            // Modifiers refused by checkSpecMod are simply skipped.
            if (!checkSpecMod(mod)) {
            } else {
                boolean exists = false;

                if (dbModifierSelected.getOneByNumber(mod.getNo()) != null) {
                    exists = true;
                }

                if (!exists) {
                    ModifierSelected selected = new ModifierSelected(mod);
                    dbModifierSelected.insert(selected);

                    // Each time row is linked to the new selected record before it is inserted, so
                    // the stored times refer to that selection, and it is also added to the
                    // record's in-memory list.
                    for (ModifierTime time : mod.getTimes()) {
                        ModifierSelectedTime selTime = new ModifierSelectedTime(time.getStart(),
                                time.getEnd(), time.getDays());
                        selTime.setModifierSelected(selected);
                        selected.getTimes().add(selTime);
                        dbModifierSelectedTime.insert(selTime);
                    }
                }
            }
        }
    }

    /**
     * calculates the price of the Plu with the modifier added
     *
     * @param newPlu Receipt
     * @param plu    currently selected Plu.
     */
    public void addModifierToReceipt(Receipt newPlu, Plu plu) {
        // Default modifiers are ensured first so that they take part. For each selected modifier
        // that the PLU permits and whose window is open, an addition of kind "M" is stored with
        // the full new line price from calculatePrice, based on the receipt line's current price.
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        ModifierSelected selectedModifier;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        List<ModifierSelected> modifier;

        addDefaultModifierSelected();

        modifier = dbModifierSelected.getAll();
        for (int i = 0; i < modifier.size(); i++) {
            selectedModifier = modifier.get(i);
            Modifier mod = selectedModifier.getModifier();
            if (checkForModifierPermission(plu.getModifier(), selectedModifier.getNo())
                    && checkForModifierTimes(selectedModifier.getNo())) {
                try {
                    // A line price that fails to parse, or any error during pricing or insertion,
                    // is logged and skips only this modifier; in that case deactivateModifier is
                    // not reached for it inside the try.
                    double price = Double.parseDouble(newPlu.getPrice());
                    dbReceiptAddition.intertReceiptAddition(new ReceiptAddition("M",
                            selectedModifier.getNo(), selectedModifier.getValue(),
                            String.valueOf(calculatePrice(price, mod, plu)), newPlu.getId(), 1));
                    // After a successful addition, one-shot effects leave the selection so that
                    // they do not apply to the next article.
                    deactivateModifier(selectedModifier);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A next-article modifier is dropped from the selection even when permission or time
            // rejected it, so the next article consumes it either way.
            if (mod.getEffect() == MODIFIER_EFFECT_NEXT_ARTICLE)
                deactivateModifier(selectedModifier);
        }
    }

    /**
     * Only last-article, next-article and all-articles-before effects are deleted; null or any
     * other effect is ignored. After a deletion the listener fires and the selector tabs are
     * resynced with the table.
     */
    private void deactivateModifier(ModifierSelected selectedModifier) {
        if (selectedModifier != null
                && (selectedModifier.getEffect() == MODIFIER_EFFECT_LAST_ARTICLE
                || selectedModifier.getEffect() == MODIFIER_EFFECT_NEXT_ARTICLE
                || selectedModifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_BEFORE)) {
            DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
            dbModifierSelected.deleteOne(selectedModifier);
            callModifierChangeListener();
            refreshSelectedModifierLayout();
        }
    }

    /**
     * This method checks the time restrictions for a specific modifier. if a modifier has no times
     * stored, it will return true. if the modifier has times stored, the current day and timestamp
     * are checked against the stored restrictions. if the current time lies within one of them, it
     * will return true otherwise false.
     *
     * @param modifier number of the modifier with the restrictions.
     * @return boolean true if the modifier is in the current time.
     */
    public boolean checkForModifierTimes(int modifier) {
        DbModifier dbModifier = new DbModifier(context);
        // Loads the modifier definition by number and delegates to the overload below.
        return checkForModifierTimes(dbModifier.getOneByNumber(modifier));
    }

    /**
     * Each ModifierTime holds start and end clock text plus a days string indexed Monday = 0 to
     * Sunday = 6, where '0' excludes that day. The result is true as soon as one window contains
     * now, and true when there are no windows at all.
     */
    public boolean checkForModifierTimes(Modifier modifier) {
        boolean confinedInTime = false;
        if (modifier.getTimes().size() == 0) {
            confinedInTime = true;
        } else {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For example, Wednesday is
            // 4 and gives index 2, and Saturday is 7 and gives index 5.
            int dayOfWeekDegit = cal.get(Calendar.DAY_OF_WEEK);
            int dateToCheck = 0;

            // according to convention sunday should be 6, but here we get 1.
            if (dayOfWeekDegit == 1) {
                dateToCheck = 6;
            } else {
                // all other days need to be rebased so that monday is 0.
                dateToCheck = dayOfWeekDegit - 2;
            }

            // Today's date is formatted with df and joined to each window's clock text, then
            // parsed with dtf, so both bounds fall on the current day.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
            DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                for (ModifierTime time : modifier.getTimes()) {
                    // A days string shorter than dateToCheck + 1 throws
                    // StringIndexOutOfBoundsException. The catch below logs it, and the check ends
                    // as false because no window has matched yet.
                    if (time.getDays().charAt(dateToCheck) == '0') {
                        continue;
                    }

                    Date start = new Date();
                    Date end = new Date();

                    String startString = df.format(now) + " " + time.getStart();

                    String endString = df.format(now) + " " + time.getEnd();

                    Date date1 = dtf.parse(startString);
                    Date date2 = dtf.parse(endString);

                    start.setTime(date1.getTime());
                    end.setTime(date2.getTime());

                    // 00:00 - 00:00
                    if (start.getTime() == end.getTime()) {
                        // A window whose start equals its end is ignored rather than treated as
                        // the whole day.
                        continue;
                    }
                    // An end before the start means the window spans midnight.
                    boolean inWindow = end.getTime() > start.getTime()
                            ? now.getTime() >= start.getTime() && now.getTime() <= end.getTime()
                            : now.getTime() >= start.getTime() || now.getTime() <= end.getTime();
                    // Both bounds are inclusive. Example: for window 22:00–02:00 the end lies
                    // before the start, so 23:30 matches through start and 01:00 through end,
                    // while 03:00 matches neither.
                    if (inWindow) {
                        confinedInTime = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // A window whose text does not parse ends the whole loop with false, because any
                // earlier match would already have broken out.
                e.printStackTrace();
            }
        }

        return confinedInTime;
    }

    /**
     * checks if the parsed modifier is in the list with the allowed modifier.
     *
     * @param modifiers the allowed modifiers.
     * @param modifier  the modifier in question.
     * @return truth value iff the parsed modifier is allowed.
     */
    public boolean checkForModifierPermission(String modifiers, int modifier) {
        // The permission string is a 1-based bitmap: the character at index i stands for modifier
        // i + 1 and allows it when its numeric value is 1. Example: "0101" allows 2 and 4 but not
        // 3, and number 0 or any number past the string's length gives false.
        boolean isInList = false;
        for (int i = 0; i < modifiers.length(); i++) {
            if (Character.getNumericValue(modifiers.charAt(i)) == 1) {
                if (i + 1 == modifier) {
                    isInList = true;
                    break;
                }
            }
        }
        return isInList;
    }

    public boolean checkIfArticleHasBeforeModifier(ArrayList<Receipt> receipts) {
        // Only the last receipt in the list is checked, so an empty list throws. The additions are
        // read with the same second argument 1 used when modifier additions are inserted, and any
        // one with the all-articles-before effect gives true.
        Receipt receipt = receipts.get(receipts.size() - 1);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbModifier dbModifier = new DbModifier(context);
        List<ReceiptAddition> additions;
        additions = dbReceiptAddition.getAll(receipt.getId(), 1);
        for (int i = 0; i < additions.size(); i++) {
            Modifier mod = dbModifier.getOneByNumber(additions.get(i).getNo());
            if (mod.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_BEFORE)
                return true;
        }
        return false;
    }

    public boolean checkIfArticleHasNextArticleModifier(ArrayList<Receipt> receipts) {
        // A selected next-article modifier counts first, because it is still waiting for the next
        // article. Only when none is pending are the last receipt's stored additions searched for
        // that effect.
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        List<ModifierSelected> modifierSelecteds = dbModifierSelected.getAll();
        for (int i = 0; i < modifierSelecteds.size(); i++) {
            if (modifierSelecteds.get(i).getModifier().getEffect() == MODIFIER_EFFECT_NEXT_ARTICLE)
                return true;
        }
        Receipt receipt = receipts.get(receipts.size() - 1);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbModifier dbModifier = new DbModifier(context);
        List<ReceiptAddition> additions;
        additions = dbReceiptAddition.getAll(receipt.getId(), 1);
        for (int i = 0; i < additions.size(); i++) {
            Modifier mod = dbModifier.getOneByNumber(additions.get(i).getNo());
            if (mod.getEffect() == MODIFIER_EFFECT_NEXT_ARTICLE)
                return true;
        }
        return false;
    }

    /**
     * A null modifier gives the resource string UNDEFINED. The discount and percent types append
     * the value and " %", the absolute type appends the value formatted as a price, and every
     * other type shows just the name. Example: type 2, name "Staff", value "10" gives "Staff 10
     * %".
     */
    public String getModifierDescription(Modifier modifier) {
        String desc;
        if (modifier == null) {
            desc = context.getResources().getString(R.string.UNDEFINED);
            return desc;
        }

        switch (modifier.getType()) {
            case MODIFIER_TYPE_TAX_SHIFT:
                desc = modifier.getName();
                break;

            case MODIFIER_TYPE_DISCOUNT:
                desc = modifier.getName() + " " + modifier.getValue() + " %";
                break;

            case MODIFIER_TYPE_PRICE_SHIFT:
                desc = modifier.getName();
                break;

            case MODIFIER_TYPE_SORT_GROUP_SHIFT:
                desc = modifier.getName();
                break;

            case MODIFIER_TYPE_HOUSE_RECEIPT:
                desc = modifier.getName();
                break;

            case MODIFIER_TYPE_PRICE_SHIFT_NOT_NULL:
                desc = modifier.getName();
                break;

            case MODIFIER_TYPE_PERCENT_DISCOUNT_CHARGE:
                desc = modifier.getName() + " " + modifier.getValue() + " %";
                break;

            case MODIFIER_TYPE_ABSOLUT_DISCOUNT_CHARGE:
                Utilities util = new Utilities(context);
                desc = modifier.getName() + " " + util.formatPrice(modifier.getValue());
                break;

            default:
                desc = modifier.getName();
        }

        return desc;
    }

    /**
     * Rounds to cents with Math.round, which rounds halves toward positive infinity. Example:
     * 12.3456 becomes 1234.56, then 1235, then 12.35, and -0.125 becomes -12.5, then -12, then
     * -0.12.
     */
    private double roundPrice(double price) {
        return (double) (Math.round(price * 100.0) / 100.0);
    }

    /**
     * Returns the full new line price, not a difference, always rounded to cents. A null modifier
     * and any unknown type give 0, tax and sort-group shifts keep the price, and the house receipt
     * type makes it 0.
     */
    public double calculatePrice(double price, Modifier modifier, Plu plu) {
        double newPrice = price;

        if (modifier == null)
            return 0;

        switch (modifier.getType()) {
            case MODIFIER_TYPE_TAX_SHIFT:
                break;

            case MODIFIER_TYPE_DISCOUNT:
                // The percentage delta is rounded before it is added and the total is rounded
                // again. Example: 10.00 with value "15" adds -1.50 and gives 8.50, while "-15"
                // adds +1.50 and gives 11.50.
                newPrice += roundPrice(calcTypeDiscountCharge(newPrice, modifier.getValue()));
                break;

            case MODIFIER_TYPE_PRICE_SHIFT:
                // A minimum of -1 accepts any level price above -1, including zero. The not-null
                // variant below passes 0, so a zero level price falls back to the first price.
                newPrice = calcPriceShift(modifier.getValue(), plu, -1);
                break;

            case MODIFIER_TYPE_SORT_GROUP_SHIFT:
                break;

            case MODIFIER_TYPE_HOUSE_RECEIPT:
                newPrice = calcTypeHouseReceipt();
                break;

            case MODIFIER_TYPE_PRICE_SHIFT_NOT_NULL:
                newPrice = calcPriceShift(modifier.getValue(), plu);
                break;

            case MODIFIER_TYPE_PERCENT_DISCOUNT_CHARGE:
                // Same percentage formula as the discount case, but the delta is not rounded
                // before the final rounding.
                newPrice += calcTypeDiscountCharge(newPrice, modifier.getValue());
                break;

            case MODIFIER_TYPE_ABSOLUT_DISCOUNT_CHARGE:
                // The value is subtracted as a fixed amount. Example: 10.00 with "2.50" gives
                // 7.50, with "-2.50" gives 12.50, and with "--2.50" the leading pair is stripped,
                // giving 7.50.
                newPrice += calcTypeAbsolutDiscountCharge(modifier.getValue());
                break;

            case MODIFIER_TYPE_HALF_PINT:
                newPrice = calcHalfPint(modifier, plu);
                break;

            default:
                newPrice = 0;
                break;
        }

        return roundPrice(newPrice);
    }

    /**
     * Picks a price level as the price shift does, with minimum -1, then multiplies by the factor
     * only when the factor is positive. Example: level price 4.00 with factor 0.5 gives 2.00, and
     * factor 0 leaves 4.00.
     */
    private double calcHalfPint(Modifier modifier, Plu plu) {
        double newPrice;
        newPrice = calcPriceShift(modifier.getValue(), plu, -1);
        if (modifier.getFactor() > 0) {
            newPrice = newPrice * modifier.getFactor();
        }

        return newPrice;
    }

    private double calcPriceShift(String value, Plu plu) {
        return calcPriceShift(value, plu, 0);
    }

    /**
     * value is a 1-based price level. When the PLU carries price1 directly, levels 1 to 4 come
     * from its fields; any other level gives 0.0, which is returned when minValue is -1 and
     * replaced by price1 when minValue is 0. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    private double calcPriceShift(String value, Plu plu, double minValue) {
        double newPrice;
        double newValue;

        if (plu.getPrice1() != null) {
            switch (Integer.valueOf(value)) {
                case 1:
                    newPrice = Double.parseDouble(plu.getPrice1());
                    break;
                case 2:
                    newPrice = Double.parseDouble(plu.getPrice2());
                    break;
                case 3:
                    newPrice = Double.parseDouble(plu.getPrice3());
                    break;
                case 4:
                    newPrice = Double.parseDouble(plu.getPrice4());
                    break;
                default:
                    newPrice = 0.0;
            }

            // Example with minValue 0: level 3 priced "0.00" is not above 0, so price1 is returned
            // instead.
            if (newPrice > minValue)
                newValue = newPrice;
            else
                newValue = Double.parseDouble(plu.getPrice1());

            return newValue;
        }

        // Without inline prices, levels index the price table for the PLU's number, with level n
        // at list position n - 1. An out-of-range level, or a price not above minValue, falls back
        // to the first entry, and an empty list makes get(0) throw.
        DbPrice dbPrice = new DbPrice(context);
        List<Price> prices = dbPrice.getAllByNo(plu.getNo());

        int pos = Integer.valueOf(value) - 1;

        if (pos >= 0 && pos < prices.size()) {
            newPrice = Double.parseDouble(prices.get(pos).getPrice());
            if (newPrice > minValue)
                return newPrice;
            else
                return Double.parseDouble(prices.get(0).getPrice());
        } else {
            return Double.parseDouble(prices.get(0).getPrice());
        }
    }

    public boolean checkUnmodifiedModifier(Plu plu, Modifier modifer, ReceiptAddition ra) {
        // Returns false only for price-shift, price-shift-not-null and half-pint types when the
        // PLU and the addition are both present and their prices parse to equal numbers; every
        // other case, including any null argument, gives true. Example: price1 "3.50" and addition
        // "3.5" parse equal and give false.
        return modifer == null
                || ((MODIFIER_TYPE_PRICE_SHIFT_NOT_NULL != modifer.getType()) && (MODIFIER_TYPE_PRICE_SHIFT != modifer.getType()) && (MODIFIER_TYPE_HALF_PINT != modifer.getType()))
                || plu == null || ra == null || plu.getPrice1() == null || ra.getPrice() == null
                || Double.parseDouble(plu.getPrice1()) != Double.parseDouble(ra.getPrice());
    }

    public boolean checkForDuplicateModifier(ReceiptAddition currentReceiptAddition, List<ReceiptAddition> receiptAdditions) {
        // Matches on modifier number only, so a list that already holds the current addition
        // yields true.
        for (int i = 0; i < receiptAdditions.size(); i++) {
            if (currentReceiptAddition.getNo() == receiptAdditions.get(i).getNo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips a leading "--" so that "--5" becomes "5"; a single leading minus is kept, and strings
     * shorter than two characters come back unchanged.
     */
    private String fixDoubleMinusValue(String value) {
        if (value.length() >= 2) {
            String firstChars = new String(value.getBytes(), 0, 2);
            if (firstChars.equals("--")) {
                value = value.substring(2);
            }
        }
        return value;
    }

    /**
     * Turns a percentage into a fraction and negates it, so positive values discount and negative
     * values charge. Example: price 20.00 with "10" gives -2.00, and with "-10" gives +2.00.
     */
    private double calcTypeDiscountCharge(double price, String imputedDiscountAmount) {
        double newPrice;
        double discountAmount = Double.parseDouble(fixDoubleMinusValue(imputedDiscountAmount)) / 100;
        newPrice = price * discountAmount;
        newPrice *= -1; // negative for discounts
        return newPrice;
    }

    /**
     * Returns price × charge / 100 as a positive amount, computed through the divisor 100 /
     * charge. Example: 50.00 with "10" gives a divisor of 10 and a result of 5.00, while "0" gives
     * an infinite divisor and a result of 0.
     */
    private double calcPriceChargeAddition(double price, String imputedChargeAmount) {
        double newPrice;
        double chargeAmount = Double.parseDouble(fixDoubleMinusValue(imputedChargeAmount));
        double divisor = 100.0 / chargeAmount;
        newPrice = price * (1.0 / divisor);
        return newPrice;
    }

    /**
     * Negates the fixed amount, so a positive value lowers the price and a negative value raises
     * it.
     */
    private double calcTypeAbsolutDiscountCharge(String imputedDiscountAmount) {
        double newPrice;
        double discountAmount = Double.parseDouble(fixDoubleMinusValue(imputedDiscountAmount));
        newPrice = discountAmount;
        newPrice *= -1; // negative for discounts
        return newPrice;
    }

    private double calcTypeHouseReceipt() {
        return 0;
    }

    /**
     * Returns an empty string whatever the argument; the modifier is not read.
     */
    public String getPriceFromModifier(Modifier modifier) {
        return "";
    }

    /**
     * Keeps only selected modifiers whose time windows are open now; a null result from the table
     * gives an empty list.
     */
    public ArrayList<ModifierSelected> getAllActiveModifier() {
        List<ModifierSelected> selModifer = new DbModifierSelected(context).getAll();
        ArrayList<ModifierSelected> activeModifier = new ArrayList<ModifierSelected>();
        if (selModifer != null) {
            for (ModifierSelected modifier : selModifer) {
                if (checkForModifierTimes(modifier.getNo())) {
                    activeModifier.add(modifier);
                }
            }
        }

        return activeModifier;
    }

    /**
     * The first entry is always a header item. With the buttons preference on, default-effect
     * modifiers appear only while selected and inside their time window, and the others always
     * appear; without it, the course-free list is used. Every entry then passes the operator
     * permission filter in getSingleModifierItem.
     */
    public ArrayList<ModifierItem> getAllModifierItems() {
        ArrayList<ModifierItem> modifierItems = new ArrayList<ModifierItem>();
        ArrayList<Modifier> modifiers;

        DbModifier dbModifier = new DbModifier(context);
        modifierItems.add(new ModifierItem(null, null, false, false, true, context.getResources().getString(R.string.FUNCTIONS_MODIFIER), false));

        SharedPreferencesManager prefManager = new SharedPreferencesManager(context);
        if (prefManager.hasButtons()) {
            modifiers = new ArrayList<>();

            for (Modifier modifier : dbModifier.getAll()) {
                if (isDefaultModifier(modifier)) {
                    if (checkIfModifierIsSelected(modifier) && checkForModifierTimes(modifier)) {
                        // add(0, …) puts defaults ahead of the rest in reverse table order:
                        // defaults A then B end up listed as B, A.
                        modifiers.add(0, modifier);
                    }
                } else {
                    modifiers.add(modifier);
                }
            }
        } else {
            modifiers = (ArrayList<Modifier>) dbModifier.getAllWithoutCourses();
        }

        for (int i = 0; i < modifiers.size(); i++) {
            ModifierItem item = getSingleModifierItem(modifiers.get(i));
            if (item != null) {
                modifierItems.add(item);
            }
        }
        return modifierItems;
    }

    public boolean isDefaultModifier(Modifier modifier) {
        return modifier.getEffect() == MODIFIER_EFFECT_GLOBAL || modifier.getEffect() == MODIFIER_EFFECT_NETWIDE || modifier.getEffect() == MODIFIER_EFFECT_TIME;
    }

    /**
     * Appends the receipt id to the modifier's list, creating the list on first use, so repeated
     * ids are all kept.
     */
    private void applyModifierCount(int number, int receptNo) {
        if (!appliedModifierReceipts.containsKey(number)) {
            appliedModifierReceipts.put(number, new ArrayList<Integer>());
        }
        appliedModifierReceipts.get(number).add(receptNo);
    }


    /**
     * @param modifier the modifier to wrap
     * @return null if ModifierItem is not for the Operator
     */
    public ModifierItem getSingleModifierItem(Modifier modifier) {
        // The operator's permission string uses the same 1-based bitmap as PLU strings. A
        // permitted item is marked selected when a selected row exists and flagged as default for
        // the default effects.
        SharedPreferencesManager prefManager = new SharedPreferencesManager(context);

        if (checkForModifierPermission(prefManager.loadOperatorModifier(), modifier.getNo())) {
            return new ModifierItem(modifier, null, false, checkIfModifierIsSelected(modifier), false, "", isDefaultModifier(modifier));
        } else {
            return null;
        }
    }

    public boolean checkIfModifierIsSelected(Modifier modifier) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        // A modifier counts as selected when a selected row with the same number exists.
        return !(dbModifierSelected.getOneByNumber(modifier.getNo()) == null);
    }

    /**
     * The PLU is looked up by the receipt's number as text. Nothing is written when that PLU does
     * not permit the modifier, or when any existing modifier addition on the line is marked in the
     * new modifier's not-with string. Otherwise an addition priced "0.0" with the line's factor as
     * value is stored and its receipt id recorded.
     */
    private void saveModifierForReceipt(Receipt receipt, Modifier modifier) {
        DbPlu dbPlu = new DbPlu(context);
        Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));

        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);

        if (!checkForModifierPermission(plu.getModifier(), modifier.getNo()))
            return;

        List<ReceiptAddition> existingModifier = dbReceiptAddition.getAll(receipt.getId(), 1);
        if (existingModifier.size() >= 1) {
            for (ReceiptAddition addition : existingModifier) {
                if (isNotActiveWithModifier(modifier, (int) addition.getNo())) {
                    return;
                }
            }
        }

        ReceiptAddition receiptAddition = new ReceiptAddition("M", modifier.getNo(), receipt.getFactor(), "0.0", receipt.getId(), 1);
        dbReceiptAddition.intertReceiptAddition(receiptAddition);
        applyModifierCount(modifier.getNo(), receipt.getId());
    }

    /**
     * Scans every selected row by number; the flag keeps true once set, and the loop always runs
     * through the whole list.
     */
    private boolean checkIfModifierIsAllreadySelected(ModifierSelected modifierSelected) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        List<ModifierSelected> selectedModifier = dbModifierSelected.getAll();
        boolean isSelected = false;
        for (int i = 0; i < selectedModifier.size(); i++) {
            if (modifierSelected.getNo() == selectedModifier.get(i).getNo()) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Applies the modifier to the last receipt line, if any, then deletes its selection, because
     * last-article is a one-shot effect.
     */
    private void saveModifierEffectLastArticle(Modifier modifier) {
        DbReceipt dbReceipt = new DbReceipt(context);

        Receipt receipt = dbReceipt.getLast();
        if (receipt != null)
            saveModifierForReceipt(receipt, modifier);

        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        ModifierSelected selectedModifier = dbModifierSelected.getOneByNumber(modifier.getNo());
        deactivateModifier(selectedModifier);
    }

    /**
     * Applies to each receipt returned by getAllNewPOnly; lines refused by permission or not-with
     * checks are skipped one by one, then the selection is deleted.
     */
    private void saveModifierEffectAllArticlesBefore(Modifier modifier) {
        DbReceipt dbReceipt = new DbReceipt(context);

        List<Receipt> newPos = dbReceipt.getAllNewPOnly();
        for (int i = 0; i < newPos.size(); i++) {
            Receipt newPosAll = newPos.get(i);
            saveModifierForReceipt(newPosAll, modifier);
        }

        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        ModifierSelected selectedModifier = dbModifierSelected.getOneByNumber(modifier.getNo());
        deactivateModifier(selectedModifier);
    }

    /**
     * The selection is kept, so later articles receive the modifier through addModifierToReceipt.
     * Receipt id 0 is recorded only when the row is newly inserted here.
     */
    private void saveModifierEffectAllArticlesWholeReceipt(Modifier modifier) {
        ModifierSelected selectedModifier = new ModifierSelected(modifier);
        if (!checkIfModifierIsAllreadySelected(selectedModifier)) {
            DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
            dbModifierSelected.insert(selectedModifier);
            applyModifierCount(modifier.getNo(), 0);
        }
    }

    /**
     * A selected discount item inserts a receipt line of kind "D" priced from the current total.
     * Modifier items with receipt-reaching effects are applied at once when selected, while other
     * modifiers just insert or delete their selected row. Header, discount-deselected and
     * already-in-use items cause no change.
     */
    public void saveModifierSingleData(ModifierItem item) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        dbModifierSelected.getAll();

        if (item.isDiscount() && item.isSelected()) {
            Discount discount = item.getDiscount();
            TotalPriceHelper priceHelper = new TotalPriceHelper(context);
            double totalPrice = priceHelper.calculateTotalPrice();
            DiscountHelper discountHelper = new DiscountHelper(context);
            double price = discountHelper.calculatePrice(String.valueOf(totalPrice), discount);
            Receipt receipt = new Receipt("D", discount.getNo(), discount.getValue(), String.valueOf(price), "", 1, 0, 0, 0);
            DbReceipt receiptDb = new DbReceipt(context);
            receiptDb.insert(receipt);
        } else if (!item.isDiscount() && !item.isHeader() && !item.isAllreadyInUse()) {

            Modifier modifier = item.getModifier();

            // Deselecting a last-article or all-articles-before item changes nothing, since those
            // effects keep no selection after use.
            if (modifier.getEffect() == MODIFIER_EFFECT_LAST_ARTICLE || modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_BEFORE || modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT) {
                if (item.isSelected()) {
                    switch (modifier.getEffect()) {
                        case MODIFIER_EFFECT_LAST_ARTICLE:
                            saveModifierEffectLastArticle(modifier);
                            break;

                        case MODIFIER_EFFECT_ALL_ARTICLES_BEFORE:
                            saveModifierEffectAllArticlesBefore(modifier);
                            break;

                        case MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT:
                            // Existing lines receive the modifier first, then the selection is
                            // kept so that lines added later receive it too.
                            saveModifierEffectAllArticlesBefore(modifier);
                            saveModifierEffectAllArticlesWholeReceipt(modifier);
                            break;
                    }
                } else {
                    if (modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT) {
                        ModifierSelected selectedModifier = new ModifierSelected(modifier);
                        if (checkIfModifierIsAllreadySelected(selectedModifier)) {
                            dbModifierSelected.deleteOne(selectedModifier);
                        }
                    }
                }
            } else {
                ModifierSelected selectedModifier = new ModifierSelected(modifier);
                if (item.isSelected()) {
                    if (!checkIfModifierIsAllreadySelected(selectedModifier)) {
                        dbModifierSelected.insert(selectedModifier);
                    }
                } else {
                    if (checkIfModifierIsAllreadySelected(selectedModifier)) {
                        dbModifierSelected.deleteOne(selectedModifier);
                    }
                }
            }
        }
    }

    public void saveModifierData(ArrayList<ModifierItem> items) {
        // Items are processed in list order, so when an item appears twice, its last occurrence
        // decides the final state.
        for (int i = 0; i < items.size(); i++) {
            ModifierItem item = items.get(i);
            saveModifierSingleData(item);
        }
    }

    /**
     * Sets each tab's selected state by index from a freshly built modifier list. This relies on
     * getPosModifierList returning the same order and length as when setTabLayoutTabs created the
     * tabs, so the PLU filter must not have changed since then.
     */
    public void refreshSelectedModifierLayout() {
        if (modifierSelectLayout == null)
            return;
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        List<Modifier> modifierList = getPosModifierList();
        List<ModifierSelected> selectedModifier = dbModifierSelected.getAll();
        for (int i = 0; i < modifierList.size(); i++) {
            Modifier mod = modifierList.get(i);
            boolean contained = false;
            for (ModifierSelected selMod : selectedModifier) {
                if (mod.getNo() == selMod.getNo()) {
                    contained = true;
                }
            }
            modifierSelectLayout.setSelection(i, contained);
        }
    }

    public void removeSelectedModifier(ModifierSelected modifier) {
        // The tabs are refreshed after the delete so the removed modifier's tab shows as
        // unselected.
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        dbModifierSelected.deleteOne(modifier);

        refreshSelectedModifierLayout();
    }

    public interface ModifierChangeListener {
        void onModifierChange();
    }

    /**
     * When set, selector tabs are limited to modifiers that at least one PLU in this list permits;
     * null means no filter.
     */
    private static List<Plu> pluList;

    public void initializeSelector(SlidingSelectLayout tabLayout) {
        // Stored statically, so a refresh from any instance reaches this layout; the tabs are
        // built immediately afterwards.
        modifierSelectLayout = tabLayout;
        modifierSelectLayout.setDistributeEvenly(true);
        setTabLayoutTabs(tabLayout);
    }

    public void setPluList(List<Plu> pluList) {
        ModifierHelper.pluList = pluList;
    }

    /**
     * In-place removal with i-- re-examines the element that shifts into the freed slot. Example:
     * for [A, B, C] with B refused, index 1 is removed, i returns to 0, and the next pass checks C
     * at 1. An empty PLU list removes every modifier.
     */
    private List<Modifier> getPosModifierList() {
        DbModifier dbModifier = new DbModifier(context);
        List<Modifier> posModifier = dbModifier.getPosModifier();
        if (pluList == null) {
            return posModifier;
        }

        for (int i = 0; i < posModifier.size(); i++) {
            Modifier mod = posModifier.get(i);
            boolean isIncluded = false;
            for (int j = 0; j < pluList.size(); j++) {
                Plu plu = pluList.get(j);
                if (checkForModifierPermission(plu.getModifier(), mod.getNo())) {
                    isIncluded = true;
                    break;
                }
            }

            if (!isIncluded) {
                posModifier.remove(i);
                i--;
            }
        }

        return posModifier;
    }

    /**
     * Creates one tab per modifier in list order, preselected when a selected row exists, so tab
     * positions equal indexes in modifierList, which the click listener captures.
     */
    private void setTabLayoutTabs(SlidingSelectLayout modifierLayout) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        final List<Modifier> modifierList = getPosModifierList();
        List<ModifierSelected> selectedModifier = dbModifierSelected.getAll();
        for (int i = 0; i < modifierList.size(); i++) {
            Modifier mod = modifierList.get(i);
            boolean contained = false;
            for (ModifierSelected selMod : selectedModifier) {
                if (mod.getNo() == selMod.getNo()) {
                    contained = true;
                    break;
                }
            }

            setTab(mod.getName(), modifierLayout, contained);
        }
        modifierLayout.init();
        modifierLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return context.getResources().getColor(R.color.primary);
            }

        });
        modifierLayout.setOnItemSelectedListener(new SlidingSelectLayout.ItemClickListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onClick(SlidingSelectLayout tabs, View view, int position) {
                SharedPreferencesManager prefManager = new SharedPreferencesManager(context);
                if (prefManager.hasButtons()) {
                    // In button mode every tab toggles independently; the bound check guards
                    // against more tabs than modifiers.
                    if (position < modifierList.size())
                        pressModifierItem(modifierList.get(position), view);
                } else {
                    // Otherwise the selector behaves as single choice: another selected tab is
                    // found, unselected and pressed so that its row is deleted, and only then is
                    // the clicked tab pressed.
                    int oldSelect = -1;
                    for (int i = 0; i < tabs.getTabs().size(); i++) {
                        View v = (View) tabs.getTabs().get(i);
                        if (i != position && v.isSelected()) {
                            oldSelect = i;
                        }
                    }

                    if (oldSelect >= 0) {
                        View v = (View) tabs.getTabs().get(oldSelect);
                        v.setSelected(false);
                        pressModifierItem(modifierList.get(oldSelect), v);
                    }

                    if (oldSelect != position) {
                        pressModifierItem(modifierList.get(position), view);
                    }
                }
            }
        });
    }

    /**
     * Each call appends one tab, so call order fixes tab positions; the tab's selected state must
     * be set before it is added.
     */
    private void setTab(String modifierText, SlidingSelectLayout modifierLayout, boolean select) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabLayout = inflater.inflate(R.layout.tab_layout_modifier, null);
        TextView modifierTextView = (TextView) tabLayout.findViewById(R.id.text1);
        modifierTextView.setText(modifierText);
        tabLayout.setSelected(select);
        modifierLayout.addCustomTab(tabLayout);
    }


    /**
     * The suspend string is a 1-based bitmap read one character at a time; null means nothing is
     * suspended. Example: "0100" with number 2 splits to four characters without a leading empty
     * element, giving index 1, which is "1", so the result is true. A number past the string's end
     * throws ArrayIndexOutOfBoundsException.
     */
    private boolean isSuspendModifierActivated(Modifier modifier, int no) {
        if (modifier.getSuspend() == null) {
            return false;
        }

        String[] activeNo = modifier.getSuspend().split("");
        String[] suspendWay = modifier.getSuspend().split("");
        int modiNo = no;
        // older split implementations return a leading empty element
        int fixedNo = activeNo[0].equals("") ? 0 : 1;
        int posNo = modiNo - fixedNo;

        return suspendWay[posNo].equals("1");
    }

    private boolean isNotActiveWithModifier(Modifier modifier, int no) {
        // Uses the same 1-based bitmap lookup as isSuspendModifierActivated, applied to the
        // not-with string, whose '1' marks modifiers that block this one on the same line.
        if (modifier.getNotWith() == null) {
            return false;
        }

        String[] activeNo = modifier.getNotWith().split("");
        String[] suspendWay = modifier.getNotWith().split("");
        int modiNo = no;
        // older split implementations return a leading empty element
        int fixedNo = activeNo[0].equals("") ? 0 : 1;
        int posNo = modiNo - fixedNo;

        return suspendWay[posNo].equals("1");
    }

    public ArrayList<ModifierItem> checkForModifierActivationInModifierView(ArrayList<ModifierItem> items, Modifier pressedModifier) {
        // Unselects, in place, each selected item whose number the pressed modifier's suspend
        // string marks, and returns the same list object.
        if (items.size() < 1 || pressedModifier == null)
            return items;

        for (ModifierItem modifierItem : items) {
            if (modifierItem.isSelected() && isSuspendModifierActivated(pressedModifier, modifierItem.getModifier().getNo())) {
                modifierItem.setIsSelected(false);
            }
        }

        return items;
    }

    /**
     * The view's selected state is the wanted new state: unselected deletes the row, and selected
     * clears conflicting rows before inserting this one with its times. Afterwards the applied ids
     * are reset, receipt-reaching effects are applied at once, and a toast reports whether any
     * line was newly reached.
     */
    private void pressModifierItem(Modifier modifier, View view) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        DbModifierSelectedTime dbModifierSelectedTime = new DbModifierSelectedTime(context);
        if (!view.isSelected()) {
            ModifierSelected thisModifier = dbModifierSelected.getOneByNumber(modifier.getNo());
            if (thisModifier != null) {
                dbModifierSelected.deleteOne(thisModifier);
            }
        } else {
            boolean refreshList = false;
            if (modifier.getType() == MODIFIER_TYPE_SORT_GROUP_SHIFT) {
                // Only one sort-group shift per effect stays selected; the others' tabs lose their
                // selection, so the layout is refreshed later.
                dbModifierSelected.deleteByTypeAndEffect(MODIFIER_TYPE_SORT_GROUP_SHIFT, modifier.getEffect());
                refreshList = true;
            }

            List<ModifierSelected> selectedModifiers = dbModifierSelected.getAllModifierSelected();
            if (selectedModifiers.size() >= 1) {
                for (ModifierSelected modString : selectedModifiers) {
                    if (isSuspendModifierActivated(modifier, modString.getNo())) {
                        dbModifierSelected.deleteOne(modString);
                    }
                }
            }

            List<ModifierSelectedTime> selectedTimes = dbModifierSelectedTime.getAllModifierSelectedTime();
            // Selections reached through their stored time rows are also checked against the
            // suspend string and deleted.
            if (selectedTimes.size() >= 1) {
                for (ModifierSelectedTime selTime : selectedTimes) {
                    if (isSuspendModifierActivated(modifier, selTime.getModifier().getNo())) {
                        dbModifierSelected.deleteOne(selTime.getModifier());
                    }
                }
            }


            // Inserting after the removals keeps the new row even when the suspend string marks
            // the modifier's own number.
            ModifierSelected selected = new ModifierSelected(modifier);
            dbModifierSelected.insert(selected);
            for (ModifierTime time : modifier.getTimes()) {
                ModifierSelectedTime selTime = new ModifierSelectedTime(time.getStart(), time.getEnd(), time.getDays());
                selTime.setModifierSelected(selected);
                selected.getTimes().add(selTime);
                dbModifierSelectedTime.insert(selTime);
            }

            if (refreshList) {
                refreshSelectedModifierLayout();
            }
        }

        // Resetting before saveModifierSingleData makes the list hold only the receipt ids touched
        // by this press.
        appliedModifierReceipts.put(modifier.getNo(), new ArrayList<Integer>());

        if (modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_BEFORE || modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT || modifier.getEffect() == MODIFIER_EFFECT_LAST_ARTICLE) {
            ModifierItem item = getSingleModifierItem(modifier);
            if (item != null) {
                boolean selected = item.isSelected();
                saveModifierSingleData(item);
                if (selected) {
                    int newApplied = 0;

                    // Counts ids absent from the last successful press. Example: a previous {5, 6}
                    // and now {5, 6, 7} give 1, so the applied toast shows and the list is saved;
                    // now {5, 6} gives 0 and the no-articles toast shows.
                    for (int removeReceiptID : appliedModifierReceipts.get(modifier.getNo())) {
                        boolean isNotOld = false;
                        if (lastAppliedModifierReceipts.get(modifier.getNo()) == null)
                            isNotOld = false;
                        else {
                            for (int oldReceipt : lastAppliedModifierReceipts.get(modifier.getNo())) {
                                if (removeReceiptID == oldReceipt) {
                                    isNotOld = true;
                                }
                            }
                        }
                        if (!isNotOld) newApplied++;
                    }
                    if (newApplied == 0) {
                        boolean showDialog = true;
                        // A whole-receipt modifier on a receipt with no lines shows no toast at
                        // all.
                        if (modifier.getEffect() == MODIFIER_EFFECT_ALL_ARTICLES_WHOLE_RECEIPT) {
                            DbReceipt dbReceipt = new DbReceipt(context);
                            List<Receipt> receipts = dbReceipt.getAll(1);
                            if (receipts.size() <= 0) {
                                showDialog = false;
                            }
                        }
                        if (showDialog) {
                            showNoModifierAppliedDialog();
                        }
                    } else {
                        showModifierAppliedDialog(item.getModifier());
                        if (appliedModifierReceipts.get(modifier.getNo()) != null) {
                            // The stored list stays unchanged afterwards, because the next press
                            // puts a fresh list into appliedModifierReceipts.
                            lastAppliedModifierReceipts.put(modifier.getNo(), appliedModifierReceipts.get(modifier.getNo()));
                        }
                    }
                }
            }
            // One-shot effects may have been deactivated while applying, so the tabs are resynced.
            refreshSelectedModifierLayout();
        }
        // Fires after every press, whether the tab was selected or unselected.
        callModifierChangeListener();
    }

    private void callModifierChangeListener() {
        if (modifierChangeListener != null) {
            modifierChangeListener.onModifierChange();
        }
    }

    private void showNoModifierAppliedDialog() {
        // Short toast shown when a press reached no new receipt line.
        Toast.makeText(context, R.string.MODIFIER_NO_ARTICLES_TO_APPLY, Toast.LENGTH_SHORT).show();
    }

    private void showModifierAppliedDialog(Modifier modifier) {
        // Short toast naming the modifier that reached at least one new line.
        Toast.makeText(context, context.getResources().getString(R.string.MODIFIER_APPLIED, modifier.getName()), Toast.LENGTH_SHORT).show();
    }

    public void setOnChangeModifierListener(ModifierChangeListener listener) {
        // Replaces the single shared listener for all instances; passing null stops notifications.
        modifierChangeListener = listener;
    }
}
