/*
 * Keeps the countdown counts held by CountdownPluManager in step with receipts. It walks each
 * receipt's sub-records in the database and books every number it reaches with a signed amount.
 * The public entry points choose the receipt and the sign: deleteCountdownPlus books -1,
 * bookPluFromBon books the given polarity, and resetHashMapAfterError clears the manager and
 * rebooks a list using each receipt's factor. Plain additions book only their leaves, while FM
 * groups and their additions book their own numbers before their children. getAllNegativePlus
 * reads the resulting counts back as text.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountdownBookingHelper {
    private Context mContext;
    /**
     * Obtained from getInstance, so every booking goes to the counts that instance keeps, not to
     * state in this helper.
     */
    private CountdownPluManager countdownPluManager;

    public CountdownBookingHelper(Context context) {
        this.mContext = context;
        this.countdownPluManager = CountdownPluManager.getInstance();
    }

    /**
     * Books -1 for the receipt being removed. That receipt is generatedReceipt when one is passed,
     * otherwise the last element of list, which must then be non-empty. Children are loaded before
     * the factor check, with 0 as the category argument, as bookPluFromBon does.
     */
    public void deleteCountdownPlus(Plu plu, List<Receipt> list, Receipt generatedReceipt) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);

        Receipt mReceipt;
        List<ReceiptAddition> mReceiptAdditions;
        List<ReceiptFmGroup> mReceiptFmGroups;
        if (generatedReceipt == null) {
            mReceipt = list.get(list.size() - 1);
        } else {
            mReceipt = generatedReceipt;
        }
        mReceiptAdditions = dbReceiptAddition.getAllPlusSubReceipts(mReceipt.getId(), 0);
        mReceiptFmGroups = dbReceiptFmGroup.getAllFromReceiptId(mReceipt.getId());

        // getFactor must parse as an integer, and a zero factor gives nothing back. Here plain
        // additions take precedence over FM groups, and the receipt's own number is booked back last.
        if (Integer.parseInt(mReceipt.getFactor()) != 0) {
            if (mReceiptAdditions.size() > 0) {
                bookReceiptAddition(mReceiptAdditions, -1, false);
            } else if (mReceiptFmGroups.size() > 0){
                bookReceiptFmGroup(mReceiptFmGroups, -1, mContext, false);
            }
            countdownPluManager.bookCountdownPlu(mReceipt.getNo(), -1, false);
        }
    }

    /**
     * Books only leaf additions. An addition whose id and category lead to sub-additions is
     * replaced by a recursive walk of them, so its own number is not booked. For example, an
     * addition with two leaf sub-additions books those two numbers once each.
     */
    private void bookReceiptAddition(List<ReceiptAddition> mReceiptAdditions, int bookPolarity, boolean resetHashmap) {
        List<ReceiptAddition> mSubAdditionList;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        for (ReceiptAddition receiptAddition : mReceiptAdditions) {
            mSubAdditionList = dbReceiptAddition.getAllPlusSubReceipts(receiptAddition.getId(), receiptAddition.getCategory());

            if (mSubAdditionList.size() > 0) {
                bookReceiptAddition(mSubAdditionList, bookPolarity, resetHashmap);
            } else {
                countdownPluManager.bookCountdownPlu(receiptAddition.getNo(), bookPolarity, resetHashmap);
            }
        }
    }


    /**
     * Books each FM group's own number first, then walks the group's additions. The context
     * parameter shadows the field and is the one used to open the table.
     */
    private void bookReceiptFmGroup(List<ReceiptFmGroup> mReceiptFmGroups, int bookPolarity, Context mContext, boolean resetHashMap) {
        List<ReceiptFmGroupAddition> mReceiptFmGroupAdditions;
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(mContext);
        for (ReceiptFmGroup receiptFmGroup : mReceiptFmGroups) {
            mReceiptFmGroupAdditions = dbReceiptFmGroupAddition.getAllFromReceiptId(receiptFmGroup.getId(), 0);
            countdownPluManager.bookCountdownPlu(receiptFmGroup.getNo(), bookPolarity, resetHashMap);

            if (mReceiptFmGroupAdditions.size() > 0) {
                bookReceiptFmAddition(mReceiptFmGroupAdditions, bookPolarity, resetHashMap);
            }
        }
    }

    /**
     * Unlike bookReceiptAddition, this books each FM-group addition's own number, then any
     * sub-additions, which are booked leaves-only. Elements are iterated as ReceiptAddition, so
     * ReceiptFmGroupAddition must be assignable to it.
     */
    private void bookReceiptFmAddition(List<ReceiptFmGroupAddition> mReceiptFmGroupAdditions, int bookPolarity, boolean resetHashMap) {
        List<ReceiptAddition> mReceiptAdditions;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        for (ReceiptAddition receiptAddition : mReceiptFmGroupAdditions) {
            mReceiptAdditions = dbReceiptAddition.getAllPlusSubReceipts(receiptAddition.getId(), receiptAddition.getCategory());
            countdownPluManager.bookCountdownPlu(receiptAddition.getNo(), bookPolarity, resetHashMap);

            if (mReceiptAdditions.size() > 0) {
                bookReceiptAddition(mReceiptAdditions, bookPolarity, resetHashMap);
            }
        }
    }

    /**
     * Hands the receipts from DbReceipt.getAllNewSend to the manager's resetHashMap, which
     * rebuilds the counts from them.
     */
    public void resetCountdownHashMap() {
        DbReceipt dbReceipt = new DbReceipt(mContext);
        List<Receipt> list = dbReceipt.getAllNewSend();
        countdownPluManager.resetHashMap(list);
    }

    /**
     * Clears the manager first, then rebooks every receipt with its factor as the polarity and
     * resetHashMap true. For example, a receipt with factor "3" books 3 for its number and for
     * each number reached below it. Every factor must parse as an integer.
     */
    public void resetHashMapAfterError(List<Receipt> list) {
        countdownPluManager.resetHashMapAfterError();
        for (Receipt receipt : list) {
            bookPluFromBon(receipt, Integer.parseInt(receipt.getFactor()), true);
        }
    }

    /**
     * Books the receipt number first, then its additions. FM groups are booked only when there are
     * no additions, which is the same precedence as in deleteCountdownPlus.
     */
    public void bookPluFromBon(Receipt receipt, int bookPolarity, boolean resetHashMap) {
        List<ReceiptAddition> mReceiptAdditions;
        List<ReceiptFmGroup> mReceiptFmGroups;
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
        mReceiptAdditions = dbReceiptAddition.getAllPlusSubReceipts(receipt.getId(), 0);
        mReceiptFmGroups = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
        countdownPluManager.bookCountdownPlu(receipt.getNo(), bookPolarity, resetHashMap);
        if (mReceiptAdditions.size() > 0) {
            bookReceiptAddition(mReceiptAdditions, bookPolarity, resetHashMap);
        } else if (mReceiptFmGroups.size() > 0) {
            bookReceiptFmGroup(mReceiptFmGroups, bookPolarity, mContext, resetHashMap);
        }
    }

    /**
     * Builds one line per negative counter: the magnitude, a space and the PLU name. For example,
     * -2 for a PLU named Soup gives "2 Soup\n". Lines follow HashMap iteration order, which is
     * unspecified, and the result is empty when no count is negative.
     */
    public String getAllNegativePlus() {
        HashMap<Long, Integer> map = countdownPluManager.getCountdownPlus();
        DbPlu dbPlu = new DbPlu(mContext);
        String negativePlus = "";
        long nextPlu;
        int countdown;
        for(Map.Entry<Long, Integer> entry : map.entrySet()) {
            countdown = entry.getValue();
            if (countdown < 0) {
                nextPlu = entry.getKey();
                Plu plu = dbPlu.getOne(nextPlu);
                negativePlus += (countdown * -1) + " " + plu.getName() + "\n";
            }
        }
        return negativePlus;
    }
}
