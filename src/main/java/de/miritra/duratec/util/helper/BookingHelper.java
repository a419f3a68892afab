/*
 * Books PLUs into receipt lines and takes them back out. A line is a list of Receipt whose factors
 * add up to the quantity shown for it, and receiptGroups holds the lines, with the line being
 * changed at parentPosition. Each booking method either inserts a new receipt or changes the
 * factor of the line's last receipt. It writes that change through DbReceipt, puts the changed
 * list back into receiptGroups and notifies every registered ReceiptChangeListener. Inserting also
 * attaches modifiers, tracking and PLU links, and may start AdditiveActivity, which needs the
 * Context to be the matching activity.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.ui.activity.AdditiveActivity;
import de.miritra.duratec.ui.activity.CategoryDetailActivity;
import de.miritra.duratec.ui.activity.FrenchMenuActivity;
import de.miritra.duratec.ui.activity.PagerActivity;
import de.miritra.duratec.util.AppTracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized helper class for all hassle regarding booking (adding/removing receipts)
 */
public class BookingHelper {
    public static final String TAG = "BookingHelper";

    /**
     * Booking types for goToAdditives; they decide which activity, cast from the Context, starts
     * AdditiveActivity: NORMAL uses the booking screen, SUB uses an AdditiveActivity itself.
     */
    public static final int ADDITIVE_BOOKING_NORMAL = 1000;
    public static final int ADDITIVE_BOOKING_SUB = 1001;

    /**
     * Static, so listeners are shared by every BookingHelper instance and stay registered until
     * removeChangeListener is called; an insert, update or delete in any instance reaches all of
     * them.
     */
    private static final ArrayList<ReceiptChangeListener> mChangeListeners = new ArrayList<>();

    private Context mContext;

    /**
     * Passed to tracking with each added PLU; stays false when the single-argument constructor is
     * used.
     */
    private boolean favoritesGroup;



    public BookingHelper(Context context, boolean favorites){
        this.favoritesGroup = favorites;
        mContext = context;
    }

    public BookingHelper(Context context){
        mContext = context;
    }

    public static void addChangeListener(ReceiptChangeListener listener){
        mChangeListeners.add(listener);
    }

    public static void removeChangeListener(ReceiptChangeListener listener){
        mChangeListeners.remove(listener);
    }


    /**
     * Calls the listeners synchronously on the calling thread, in the order they were added.
     */
    private void fireReceiptChangeEvent(Receipt receipt, int changeType){
        for (ReceiptChangeListener listener : mChangeListeners) {
            listener.onReceiptChange(receipt, changeType);
        }
    }



    /**
     * Always inserts a new receipt with factor 1, whatever the line already holds, so unlike
     * addBooking there is no 99 limit and no merging into the last receipt.
     */
    public void addNewBooking(int parentPosition,
                              Plu plu,
                              ArrayList<ArrayList<Receipt>> receiptGroups,
                              ArrayList<Receipt> lineReceipts,
                              String typedPrice) {

        // A null typed price becomes the empty string, which makes useGivenPrice false so
        // addReceipt takes the PLU's stored price.
        String typedPriceToSave = typedPrice;
        if(typedPrice == null)
            typedPriceToSave = "";

        Receipt insertedReceipt = addReceipt(parentPosition, plu, receiptGroups, lineReceipts, 0, "",
                typedPriceToSave, !"".equals(typedPriceToSave));
        if (insertedReceipt != null) {
            final SharedPreferencesManager spm = new SharedPreferencesManager(mContext);
            // After an insert, the remembered French menu group receipt id is reset to -1.
            spm.saveLastBookedFrenchMenuGroupReceiptId(-1);
        }

    }



    /**
     * Books one unit without a typed price.
     */
    public void addBooking(int parentPosition,
                           Plu plu,
                           ArrayList<ArrayList<Receipt>> receiptGroups,
                           ArrayList<Receipt> lineReceipts) {

        addBooking(parentPosition, plu, receiptGroups, lineReceipts, "");
    }

    /**
     * Adds one unit to a line. The line total comes from getFactorOfLine, and nothing is booked
     * once it reaches 99. Otherwise a new receipt is inserted, unless the PLU is plain and the
     * last receipt matches it, in which case that receipt's factor goes up by one.
     */
    public void addBooking(int parentPosition,
                           Plu plu,
                           ArrayList<ArrayList<Receipt>> receiptGroups,
                           ArrayList<Receipt> lineReceipts,
                           String typedPrice) {

        int factorOfLineReceipts = getFactorOfLine(lineReceipts);
        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(mContext);
        ModifierHelper modifierHelper = new ModifierHelper(mContext);

        // Example: receipts with factors 97 and 2 give 99, so the tap is ignored; 97 and 1 give 98
        // and the booking goes on.
        if (factorOfLineReceipts < 99) {
            // a non-empty typed price is used instead of the plu price
            boolean useGivenPrice = !"".equals(typedPrice);
            if(factorOfLineReceipts == 0){ // no receipt there so far
                Log.d(TAG, "factor 0");
                // A factor argument of 0 makes addReceipt store factor 1.
                Receipt insertedReceipt = addReceipt(parentPosition, plu, receiptGroups, lineReceipts, factorOfLineReceipts, "",
                        typedPrice, useGivenPrice);
                if (insertedReceipt != null) {
                    final SharedPreferencesManager spm = new SharedPreferencesManager(mContext);
                    spm.saveLastBookedFrenchMenuGroupReceiptId(-1);
                }
            } else if(plu.getMenu() > 0){ // a french menu can always be added
                Log.d(TAG, "getMenu > 0");
                // Menus never merge: each tap gives its own receipt with factor 1.
                addReceipt(parentPosition, plu, receiptGroups, lineReceipts, 0, "", typedPrice,
                        useGivenPrice);
            } else if (dbPluSelWinLink.checkIfPluHasAdditives(plu)
                    || modifierHelper.checkIfArticleHasNextArticleModifier(lineReceipts)
                    || modifierHelper.checkIfArticleHasBeforeModifier(lineReceipts)) {
                // article cannot be added as a receipt because it has additives, next article
                // prompts or before prompts
                Log.d(TAG, "has additives");
                // A separate receipt is inserted so its own additives and modifiers can be
                // attached to this unit alone.
                addReceipt(parentPosition, plu, receiptGroups, lineReceipts, 0, "", typedPrice,
                        useGivenPrice);
            } else {
                // Merging needs the same empty text, the PLU's own price and the same modifiers as
                // the last receipt; the empty price passed to updateReceipt leaves that receipt's
                // price unchanged.
                if (canUpdateReceipt(lineReceipts, plu, typedPrice, "")) {
                    Log.d(TAG, "update normal receipt");
                    updateReceipt(parentPosition, plu, receiptGroups, lineReceipts, 1, null, "",
                            false);
                } else {
                    Log.d(TAG, "canUpdateReceipt==false");
                    addReceipt(parentPosition, plu, receiptGroups, lineReceipts, 0, "",
                            typedPrice, useGivenPrice);
                }
            }
        }
    }

    /*
  Checks whether the last receipt of the line has the same text, price and selected modifiers
  as the booking, so that its factor can be increased instead of adding a new receipt.
   */
    private boolean canUpdateReceipt(ArrayList<Receipt> lineReceipts, Plu plu,
                                     String priceString, String freeTextOfBooking) {
        // An empty line has no receipt to merge into.
        if (lineReceipts.size() == 0)
            return false;

        Receipt lastReceipt = lineReceipts.get(lineReceipts.size() - 1);

        if(freeTextOfBooking == null) {
            freeTextOfBooking = "";
        }

        // A null text on the last receipt never equals the booking text, so such a receipt is
        // never merged into.
        if(!freeTextOfBooking.equals(lastReceipt.getText())) {
            return false;
        }

        DbPrice dbPrice = new DbPrice(mContext);

        String priceOfPlu = dbPrice.getPrice1(plu);
        String priceToCompareWith = priceOfPlu;
        // A typed price allows merging only if it is the same string as the PLU's stored price 1;
        // e.g. typed "2.50" against stored "2.50" merges, "3.00" does not.
        if (priceString != null && !priceString.isEmpty()) {
            priceToCompareWith = priceString;
        }

        if (!priceToCompareWith.equals(priceOfPlu))
            return false;

        ModifierHelper modifierHelper = new ModifierHelper(mContext);
        // The modifiers the new booking would get are the active ones the PLU is permitted to
        // carry, in the order getAllActiveModifier returns them.
        List<ModifierSelected> activeModifier = modifierHelper.getAllActiveModifier();
        List<ModifierSelected> curModifierToAdd = new ArrayList<>();
        for (ModifierSelected modifier : activeModifier) {
            if (modifierHelper.checkForModifierPermission(plu.getModifier(), modifier.getNo())) {
                curModifierToAdd.add(modifier);
            }
        }
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);

        // The last receipt's additions from getAll with 1 are reduced by skipping any that
        // checkForDuplicateModifier reports against the ones already kept.
        List<ReceiptAddition> additions = dbReceiptAddition.getAll(lastReceipt.getId(), 1);
        List<ReceiptAddition> checkList = new ArrayList<>();
        for (ReceiptAddition addition : additions) {
            if (!modifierHelper.checkForDuplicateModifier(addition, checkList))
                checkList.add(addition);
        }
        // Both lists must match in length and, position by position, in modifier number, so the
        // same modifiers in another order prevent a merge. Example: new [3, 5] against stored [3,
        // 5] merges; against [5, 3] or [3] it does not.
        if (checkList.size() != curModifierToAdd.size()) {
            return false;
        }
        for (int i = 0; i < curModifierToAdd.size(); i++) {
            if (curModifierToAdd.get(i).getNo() != checkList.get(i).getNo())
                return false;
        }
        return true;
    }

    /**
     * Starts a normal additive booking for the receipt; a null receipt is sent as id 0.
     */
    public boolean goToAdditives(Plu plu, Receipt receipt) {
        return goToAdditives(plu, receipt, ADDITIVE_BOOKING_NORMAL);
    }

    /**
     * The receipt id is read directly, so receipt must not be null here, unlike the other
     * overloads which fall back to 0.
     */
    public boolean goToAdditives(Plu plu, Receipt receipt, boolean isEditing) {
        return goToAdditives(plu, receipt.getId(), false, ADDITIVE_BOOKING_NORMAL, 0, isEditing);
    }

    /**
     * A null receipt or addition is sent as id 0.
     */
    public boolean goToAdditives(Plu plu, Receipt receipt, ReceiptAddition receiptAddition) {
        int receiptId = receipt != null ? receipt.getId() : 0;
        int additiveReceiptId = receiptAddition != null ? receiptAddition.getId() : 0;
        return goToAdditives(plu, receiptId, false, ADDITIVE_BOOKING_NORMAL,additiveReceiptId);
    }

    /**
     * For a French menu the receipt id extra carries the ReceiptFmGroup id and frenchmenu is true.
     */
    public boolean goToAdditives(Plu plu, ReceiptFmGroup receiptFmGroup) {
        int receiptFmGroupId = receiptFmGroup != null ? receiptFmGroup.getId() : 0;
        return goToAdditives(plu, receiptFmGroupId, true, ADDITIVE_BOOKING_NORMAL);
    }

    public boolean goToAdditives(Plu plu, Receipt receipt, int bookingType) {
        int receiptId = receipt != null ? receipt.getId() : 0;
        return goToAdditives(plu, receiptId, false, bookingType);
    }

    public boolean goToAdditives(Plu plu, int receiptId, boolean frenchMenu, int bookingType) {
        return goToAdditives(plu, receiptId, frenchMenu, bookingType, 0);
    }

    /**
     * Starts AdditiveActivity only if the PLU has additives and returns whether it has them; an
     * omitted isEditing counts as false. For ADDITIVE_BOOKING_NORMAL the Context must be a
     * FrenchMenuActivity for menus and otherwise a PagerActivity or CategoryDetailActivity; for
     * ADDITIVE_BOOKING_SUB it must be an AdditiveActivity, or the cast throws ClassCastException.
     * Any other booking type still returns true without starting anything.
     */
    public boolean goToAdditives(Plu plu, int receiptId, boolean frenchMenu, int bookingType,
                                 int additiveReceiptId, boolean... isEditing){
        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(mContext);
        // Check if plu has Additives
        if (dbPluSelWinLink.checkIfPluHasAdditives(plu)) {
            Intent intent;
            intent = new Intent(mContext, AdditiveActivity.class);
            intent.putExtra("pluno", plu.getNo());
            intent.putExtra("receiptid", receiptId);
            intent.putExtra("frenchmenu", frenchMenu);
            intent.putExtra("bookingType", bookingType);
            intent.putExtra("additiveReceiptId", additiveReceiptId);
            intent.putExtra("isEditing", isEditing.length > 0 && isEditing[0]);
            switch (bookingType) {
                case ADDITIVE_BOOKING_NORMAL:
                    if (frenchMenu) {
                        //the receiptid is a receiptFmGroupId here
                        ((FrenchMenuActivity) mContext).startActivityForResult(intent, 1001);
                    } else {
                        if(mContext instanceof PagerActivity){
                            ((PagerActivity) mContext).startActivityForResult(intent, 1001);
                        }else {
                            ((CategoryDetailActivity) mContext).startActivityForResult(intent, 1001);
                        }
                    }
                    break;
                case ADDITIVE_BOOKING_SUB:
                    ((AdditiveActivity) mContext).startActivityForResult(intent, 1001);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decreases the factor of the line by one, removing the last receipt if only one is left
     *
     * @param parentPosition
     * @param plu
     * @param receiptGroups
     * @param lineReceipts
     */
    public void minusBooking(int parentPosition,
                             Plu plu,
                             ArrayList<ArrayList<Receipt>> receiptGroups,
                             ArrayList<Receipt> lineReceipts) {
        // The line total decides the path: with 1 the last receipt is deleted; with more,
        // updateReceipt takes one off the last receipt and removes it if that leaves 0. Example:
        // factors [2, 1] total 3, so the last receipt drops to 0 and is deleted, leaving [2]. At 0
        // nothing happens.
        int factorOfLineReceipt = getFactorOfLine(lineReceipts);
        Log.v("BookingReceiptHelper", "minusReceipt " + factorOfLineReceipt);
        if (factorOfLineReceipt > 0) {
            if (factorOfLineReceipt == 1) {
                // Deleting the only receipt of this line
                removeReceipt(parentPosition, receiptGroups, lineReceipts);
            } else {
                // Minus the factor of the receipt by 1
                updateReceipt(parentPosition, plu, receiptGroups, lineReceipts, -1, null, "", false);
            }
        }
    }

    /**
     * Adds a new receipt for an entered quantity, price and text, keeping the line total at most
     * 99.
     */
    public void factorAddBooking(int parentPosition,
                                 Plu plu,
                                 ArrayList<ArrayList<Receipt>> receiptGroups,
                                 ArrayList<Receipt> lineReceipts,
                                 String factorField,
                                 String priceField,
                                 List<String> lineTextFields,
                                 String textField
    ) {
        int factorOfLineReceipts = getFactorOfLine(lineReceipts);
        String lineText = lineTextFields.get(parentPosition);
        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(mContext);
        int processedFactor;
        if (factorField.length() > 0) {
            // An empty factor field counts as 0; any other text must parse as an integer or
            // parseInt throws NumberFormatException.
            processedFactor = Integer.parseInt(factorField);
        } else {
            processedFactor = 0;
        }
        // Example: line total 95 and entered 10 give 105, so 6 is taken off and 4 are booked,
        // bringing the line to 99.
        if ((factorOfLineReceipts + processedFactor) > 99) {
            processedFactor -= ((factorOfLineReceipts + processedFactor) - 99);
        }
        // addReceipt stores its factor argument plus one, so one is subtracted here to store
        // exactly processedFactor.
        int bookingFactor = processedFactor -1;
        Utilities util = new Utilities(mContext);
        // The entered price is always used, after removeAllUnneededCommasAndDots, and textField
        // becomes the receipt text.
        addReceipt(parentPosition, plu, receiptGroups, lineReceipts, bookingFactor, textField,
                util.removeAllUnneededCommasAndDots(priceField), true);
    }

    /**
     * Inserts a receipt that tracking does not count as a new entry.
     */
    public Receipt addReceipt(int parentPosition,
                              Plu plu,
                              ArrayList<ArrayList<Receipt>> receiptGroups,
                              ArrayList<Receipt> lineReceipts,
                              int factorOfLineReceipts,
                              String lineText,
                              String priceString,
                              boolean useGivenPrice) {
        return addReceipt(
                parentPosition, plu, receiptGroups, lineReceipts,factorOfLineReceipts,
                lineText, priceString, useGivenPrice, false
        );
    }

    /**
     * Receipt insert method
     *
     * @param parentPosition
     * @param plu
     * @param receiptGroups
     * @param lineReceipts
     */
    public Receipt addReceipt(int parentPosition,
                              Plu plu,
                              ArrayList<ArrayList<Receipt>> receiptGroups,
                              ArrayList<Receipt> lineReceipts,
                              int factorOfLineReceipts,
                              String lineText,
                              String priceString,
                              boolean useGivenPrice,
                              boolean isNewEntry) {
        // Builds and stores one receipt, then attaches what depends on it. Type is F for a menu
        // PLU and P otherwise; the factor is factorOfLineReceipts plus one, so passing 0 stores
        // factor 1.
        DbReceipt dbReceipt = new DbReceipt(mContext);

        Receipt newReceipt = new Receipt();
        if (plu.getMenu() > 0) {
            newReceipt.setType("F");
        } else {
            newReceipt.setType("P");
        }
        newReceipt.setNo(plu.getNo());
        newReceipt.setFactor(String.valueOf(factorOfLineReceipts + 1));

        DbPrice dbPrice = new DbPrice(mContext);
        // Without useGivenPrice the PLU's stored price 1 is used and priceString is ignored.
        if (useGivenPrice) {
            newReceipt.setPrice(priceString);
        } else {
            newReceipt.setPrice(dbPrice.getPrice1(plu));
        }
        newReceipt.setText(lineText);
        newReceipt.setCategory(1);

        // The receipt is stored before tracking runs, since trackAddPlu looks up additions by its
        // id.
        dbReceipt.insert(newReceipt);

        // refresh view having new receipts
        if (lineReceipts != null) {
            // Either list may be null, in which case only the database and the listeners see the
            // new receipt.
            lineReceipts.add(newReceipt);
            if (receiptGroups != null) {
                receiptGroups.set(parentPosition, lineReceipts);
            }
        }

        ModifierHelper modifierHelper = new ModifierHelper(mContext);
        modifierHelper.addModifierToReceipt(newReceipt, plu);

        // The tracked amount is the stored factor truncated to int.
        trackAddPlu(plu, newReceipt.getId(), (int)newReceipt.getFactorAsFloat(), isNewEntry);

        PluLinkHelper.addPluLinkReceipts(newReceipt, plu, mContext);

        // 0 = receipt inserted
        fireReceiptChangeEvent(newReceipt, 0);

        // tap on plu leads to additives if existing
        goToAdditives(plu, newReceipt);


        // By the time this returns, AdditiveActivity may already have been started for the receipt
        // if its PLU has additives.
        return newReceipt;
    }

    /**
     * Changes the factor of the line's last receipt by updateFactor; lineReceipts must not be
     * empty and receiptGroups must not be null. A receipt left at factor 0 or below is deleted
     * through removeReceipt instead of being saved.
     */
    private void updateReceipt(int parentPosition,
                               Plu plu,
                               ArrayList<ArrayList<Receipt>> receiptGroups,
                               ArrayList<Receipt> lineReceipts,
                               int updateFactor,
                               String lineText,
                               String priceString,
                               boolean withLineTextUpdate) {
        DbReceipt dbReceipt = new DbReceipt(mContext);

        Receipt updatedReceipt = lineReceipts.get(lineReceipts.size() - 1);
        // Factors are kept as strings, so the sum is written back as text; e.g. factor 2 plus -1
        // is stored as the text of 1 as a float.
        updatedReceipt.setFactor(String.valueOf(updatedReceipt.getFactorAsFloat() + updateFactor));

        /*
         * if price was typed, set the price of receipt
         */
        if (priceString != null && priceString.length() > 0) {

            // Any of the three overwrite price types takes the typed price; PRICETYPE_NONE and any
            // other value keep the receipt's price.
            switch (plu.getPricetype()) {
                case FactorWindowHelper.PRICETYPE_NONE:
                    break;

                case FactorWindowHelper.PRICETYPE_MAY_OVERWRITE:
                    updatedReceipt.setPrice(priceString);
                    break;

                case FactorWindowHelper.PRICETYPE_MUST_OVERWRITE:
                    updatedReceipt.setPrice(priceString);
                    break;

                case FactorWindowHelper.PRICETYPE_NOT_NULL:
                    updatedReceipt.setPrice(priceString);
                    break;
            }
        }

        if (updatedReceipt.getFactorAsFloat() > 0) {
            if (withLineTextUpdate) {
                updatedReceipt.setText(lineText);
            }

            // Only increases are tracked, with the amount added rather than the new total.
            if (updateFactor > 0) {
                trackAddPlu(plu, updatedReceipt.getId(), updateFactor, false);
            }

            dbReceipt.updateReceipt(updatedReceipt);

            lineReceipts.set(lineReceipts.size() - 1, updatedReceipt);
            receiptGroups.set(parentPosition, lineReceipts);

            // 1 = receipt updated
            fireReceiptChangeEvent(updatedReceipt, 1);

        } else {
            removeReceipt(parentPosition, receiptGroups, lineReceipts);
        }
    }

    /**
     * Sums the factors of the line's receipts, each truncated to int; an empty line gives 0, and
     * e.g. factors 1.5 and 2 give 1 + 2 = 3.
     */
    public static int getFactorOfLine(ArrayList<Receipt> lineReceipts) {
        int counter = 0;
        for (int i = 0; i < lineReceipts.size(); i++) {
            counter += (int) lineReceipts.get(i).getFactorAsFloat();
        }
        return counter;
    }

    /**
     * Reports the added amount to AppTracking, flagging whether getAllSend finds additions for the
     * receipt and whether this helper was built for the favorites group.
     */
    public void trackAddPlu(Plu plu, int receiptId, int addedFactor, boolean isNewEntry){
        // find out if this receipt has additives or not
        boolean hasAdditives = false;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        List<ReceiptAddition> additives = dbReceiptAddition.getAllSend(receiptId, 1);
        if(additives.size() > 0)
            hasAdditives = true;

        AppTracking.getInstance().trackAddPluEvent(plu, addedFactor, isNewEntry, hasAdditives, favoritesGroup);
    }

    /**
     * Deletes the line's last receipt from the database and the list; the line must not be empty.
     */
    private void removeReceipt(int parentPosition,
                               ArrayList<ArrayList<Receipt>> receiptGroups,
                               ArrayList<Receipt> lineReceipts){

        DbReceipt dbReceipt = new DbReceipt(mContext);
        // deleting last receipt
        Receipt receipt = lineReceipts.get(lineReceipts.size() - 1);
        dbReceipt.deleteOne(receipt);
        lineReceipts.remove(lineReceipts.size() - 1);
        receiptGroups.set(parentPosition, lineReceipts);

        // 2 = receipt deleted
        fireReceiptChangeEvent(receipt, 2);

    }

    /**
     * Books the receipt's PLU back into the countdown with -1 before deleting it; it neither
     * touches line lists nor notifies listeners.
     */
    public void deleteReceipt(Receipt receipt) {
        CountdownBookingHelper csm = new CountdownBookingHelper(mContext);
        csm.bookPluFromBon(receipt, -1, false);
        DbReceipt dbReceipt = new DbReceipt(mContext);
        dbReceipt.deleteOne(receipt);
    }

    /**
     * Removes an addition together with the further additions getFurtherAdditions returns for it,
     * giving each back to the countdown PLU manager first. Nothing happens when the addition id is
     * not found.
     */
    public void deleteLastAddedAdditiveReceipt(int receiptId, int additiveReceiptId) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);

        ReceiptAddition lastAdditive = dbReceiptAddition.getOne(additiveReceiptId);

        if(lastAdditive == null){
            return;
        }

        // The same receiptId, additiveReceiptId and Integer.MAX_VALUE are passed to
        // deleteFurtherAdditions below, so the additions counted back are the ones deleted.
        List<ReceiptAddition> additives = dbReceiptAddition.getFurtherAdditions(receiptId,
                additiveReceiptId, Integer.MAX_VALUE);

        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        countdownPluManager.bookCountdownPlu(lastAdditive.getNo(), -1, false);

        // A null result is treated like an empty list.
        if (additives != null){
            for (ReceiptAddition additive : additives) {
                countdownPluManager.bookCountdownPlu(additive.getNo(), -1, false);
            }
        }

        dbReceiptAddition.deleteFurtherAdditions(receiptId, additiveReceiptId, Integer.MAX_VALUE);
        // The addition itself is deleted last, after the ones that follow it.
        dbReceiptAddition.deleteOne(lastAdditive);
    }


    /**
     * BookingHelper calls this with eventType 0 after an insert, 1 after a factor update and 2
     * after a delete.
     */
    public interface ReceiptChangeListener {
        void onReceiptChange(Receipt receipt, int eventType);
    }

}
