package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.ui.adapteritems.ReceiptItem;
import de.miritra.duratec.util.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class BookingReceiptHelper {

    private Context mContext;

    public BookingReceiptHelper(Context context){
        mContext = context;
    }

    /**
     * Example: old position 10 with 3 line receipts gives 6.
     */
    public int getNewReceiptPosition(int oldReceiptPosition, ArrayList<Receipt> lineReceipts){
        int receiptSize = lineReceipts.size();
        return oldReceiptPosition - receiptSize - 1;
    }


    /**
     * Adds one to the factor of the provided receipt
     * Processes also the plus and sub additive receipts of the receipt.
     * In case the receipt has a factor of 99, nothing is changed.
     *
     * @param receipt the receipt to adjust the factor of
     */
    public void addReceipt(Receipt receipt){
        // A factor of 99 or more is left unchanged.
        if(receipt.getFactorAsFloat() < 99){
            updateReceipt(receipt, 1, "", false, false);
        }
    }

    /**
     * Removes one from the factor of the provided receipt, or removes the receipt if its
     * factor is already zero.
     * Processes also the plus and sub additive receipts of the receipt.
     *
     * @param receipt the receipt to adjust the factor of
     * @param receipts All receipts of the shown list
     * @param receiptPosition the position of the provided receipt
     * @param receiptItems all visual items of the shown list
     * @param receiptItemPosition the position of the provided receipt item
     */
    public void minusReceipt(Receipt receipt,
                             ArrayList<Receipt> receipts,
                             int receiptPosition,
                             ArrayList<ReceiptItem> receiptItems,
                             int receiptItemPosition)
    {
        // A factor above 0 is only decremented. Example: a receipt at 1 goes to 0 and stays
        // listed, and the next minus removes it.
        if(receipt.getFactorAsFloat() > 0){
            updateReceipt(receipt, -1, "", false, false);
        } else {
            removeReceipt(receipt, receipts, receiptPosition, receiptItems, receiptItemPosition);
        }
    }

    /**
     * Sets the factor of the receipt to the given value and updates its line text and, if a
     * price is given, its price.
     * Processes also the plus and sub additive receipts of the receipt.
     *
     * @param receipt the receipt to adjust the factor of
     */
    public void factorReceipt(Receipt receipt, String newFactor, String lineText, String price, Plu plu){
        // Non-numeric input throws NumberFormatException. The value is the new absolute factor,
        // not a delta.
        int appliedFactor = Integer.valueOf(newFactor);

        if(price.length() > 0){
            int priceType = plu.getPricetype();
            Utilities util = new Utilities(mContext);
            price = util.removeAllUnneededCommasAndDots(price);

            // Price type 0 ignores a typed price. Types 1 to 3 store it.
            switch (priceType) {
                case FactorWindowHelper.PRICETYPE_NONE:
                    break;
                case FactorWindowHelper.PRICETYPE_MAY_OVERWRITE:
                    receipt.setPrice(price);
                    break;
                case FactorWindowHelper.PRICETYPE_MUST_OVERWRITE:
                    receipt.setPrice(price);
                    break;
                case FactorWindowHelper.PRICETYPE_NOT_NULL:
                    receipt.setPrice(price);
                    break;
            }
        }

        updateReceipt(
                receipt, appliedFactor, lineText, true, true
        );
    }

    private void updateReceipt(Receipt receipt,
                               int updateFactor,
                               String lineText,
                               boolean withLineTextUpdate,
                               boolean isRecount)
    {
        DbReceipt dbReceipt = new DbReceipt(mContext);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
        // get all plus and sub additives... the basic building blocks of receipt additives
        List<ReceiptAddition> percountableAdditives = dbReceiptAddition.getAllPlusSubReceipts(receipt.getId(), 0);

        // Converts the absolute factor to a delta. Example: current 5, new 3 gives -2. Recounts
        // are never tracked as additions.
        if(isRecount){
            // in the case of recounting, the given value is the new factor, so the difference
            // to the current factor is calculated
            updateFactor -= (int)receipt.getFactorAsFloat();
        }else if(updateFactor > 0){
            boolean hasAdditives = dbReceiptAddition.getAllSend(receipt.getId(), 1).size() > 0;
            AppTracking.getInstance().trackAddPluEvent(receipt.getNo(), updateFactor, false,
                    hasAdditives);
        }

        receipt.setFactor(
                String.valueOf(receipt.getFactorAsFloat() + updateFactor)
        );

        // Plus and sub additions always carry the same factor string as their receipt.
        for (ReceiptAddition plusSubAdditive : percountableAdditives) {
            plusSubAdditive.setFactor(receipt.getFactor());
            dbReceiptAddition.updateReceiptAddition(plusSubAdditive);
        }

        if (withLineTextUpdate) {
            receipt.setText(lineText);
        }

        SharedPreferencesManager spm = new SharedPreferencesManager(mContext);
        // Reductions, including recounts, add to delFactor when deleted receipts are accountable.
        // Example: delta -2 adds 2.
        if(updateFactor < 0 && spm.loadAreDeletedReceiptsAccountable()){
            receipt.setDelFactor(receipt.getDelFactor() - updateFactor);
        }
        dbReceipt.updateReceipt(receipt);
    }

    private void removeReceipt(Receipt receipt,
                               ArrayList<Receipt> receipts,
                               int receiptPosition,
                               ArrayList<ReceiptItem> receiptItems,
                               int receiptItemPosition)
    {
        DbReceipt dbReceipt = new DbReceipt(mContext);

        SharedPreferencesManager spm = new SharedPreferencesManager(mContext);
        // Accountable deletions keep the row as type "V" with factor 0 and move the remaining
        // factor to delFactor. Otherwise the row is deleted.
        if(spm.loadAreDeletedReceiptsAccountable()) {
            receipt.setDelFactor(receipt.getDelFactor() + (int)receipt.getFactorAsFloat());
            receipt.setFactor("0");
            receipt.setType("V");
            dbReceipt.updateReceipt(receipt);
        } else {
            dbReceipt.deleteOne(receipt);
        }

        // Both positions must point at this receipt. The data list and the item list are indexed
        // separately.
        receipts.remove(receiptPosition);
        receiptItems.remove(receiptItemPosition);

    }
}
