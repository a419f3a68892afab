/*
 * Moves quantities between paired receipts when a split of a table is rebooked. The old, split and
 * price lists are index-aligned and walked by the split list's length. prepareRebookAll puts each
 * pair's whole quantity on the split receipt and empties the old one, while resetRebookAll puts it
 * back on the old receipt and recomputes its price. Both write each pair to the database, and
 * validateInput checks the target table number.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.util.Log;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.SeparatePrice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RebookHelper {

    private Context context;

    public RebookHelper(Context context){
        this.context = context;
    }

    public void finish(){
        SeparateHelper separateHelper = new SeparateHelper(context);
        separateHelper.finishSplit();
    }

    /**
     * The old and price lists must hold at least as many entries as splitReceipts, since they are
     * read at the same index.
     */
    public void prepareRebookAll(ArrayList<Receipt> oldReceipts, ArrayList<Receipt> splitReceipts, List<SeparatePrice> separatePrices) {
        DbReceipt dbReceipt = new DbReceipt(context);

        for(int i = 0; i < splitReceipts.size(); i++){
            Receipt splitReceipt = splitReceipts.get(i);
            Receipt oldReceipt = oldReceipts.get(i);
            SeparatePrice separatePrice = separatePrices.get(i);

            // A whole sum is written without decimals: 1 + 2 gives "3", 1.5 + 2 gives "3.5".
            String sumReceiptFactor = sumFactors(splitReceipt, oldReceipt);

            Log.v("RebookHelper", "oldReceipt Factor " + oldReceipt.getFactor() + " splitReceipt Factor " + splitReceipt.getFactor());
            Log.v("RebookHelper", "oldReceipt Price " + oldReceipt.getPrice() + " splitReceipt Price " + splitReceipt.getPrice());

            splitReceipt.setFactor(sumReceiptFactor);

            // The old receipt keeps its row but has no quantity and no price left.
            oldReceipt.setFactor("0");
            oldReceipt.setPrice("0.0");

            dbReceipt.updateReceipt(oldReceipt);
            dbReceipt.updateReceipt(splitReceipt);

            splitReceipts.set(i, splitReceipt);
            oldReceipts.set(i, oldReceipt);
        }
    }

    public void resetRebookAll(ArrayList<Receipt> oldReceipts, ArrayList<Receipt> splitReceipts, List<SeparatePrice> separatePrices) {
        DbReceipt dbReceipt = new DbReceipt(context);

        for(int i = 0; i < splitReceipts.size(); i++){
            Receipt splitReceipt = splitReceipts.get(i);
            Receipt oldReceipt = oldReceipts.get(i);

            String sumReceiptFactor = sumFactors(splitReceipt, oldReceipt);

            Log.v("RebookHelper", "oldReceipt Factor " + oldReceipt.getFactor() + " splitReceipt Factor " + splitReceipt.getFactor());


            splitReceipt.setFactor("0");
            oldReceipt.setFactor(sumReceiptFactor);

            // The old price is the split's price times the restored quantity: a split price of
            // "2.5" and a sum of "3" give "7.5".
            Double newPrice = Double.parseDouble(splitReceipt.getPrice()) * Double.parseDouble(sumReceiptFactor);
            oldReceipt.setPrice(String.valueOf(newPrice));

            dbReceipt.updateReceipt(oldReceipt);
            dbReceipt.updateReceipt(splitReceipt);

            splitReceipts.set(i, splitReceipt);
            oldReceipts.set(i, oldReceipt);
        }

        // Loaded only to log how many receipts it returns.
        List<Receipt> oldReceiptList = dbReceipt.getAll(0);

        Log.v("RebookHelper", "RebookOldreceipts " + oldReceiptList.size());
    }

    /**
     * Checks in order: empty, zero, leading zero, then the currently selected table; the first
     * that fails sets the message and later ones are not tried.
     */
    public RebookTableValidation validateInput(String inputText){
        AddTableHelper addTableHelper = new AddTableHelper(context);
        RebookTableValidation addTableValidation = new RebookTableValidation();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        if(addTableHelper.checkIfValueIsEmpty(inputText)){
            addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_INPUT_NEEDED));
        }else if(addTableHelper.checkIfValueIsZero(inputText)){
            addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
        }else if(addTableHelper.checkIfValueBeginsWithZero(inputText)){
            addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
        }else if(Long.valueOf(inputText) == sharedPreferencesManager.loadSelectedGCNo()) {
            addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_REBOOK_ERROR));
        }else{
            addTableValidation.setIsValid(true);
        }

        return addTableValidation;
    }

    /**
     * Summed as BigDecimal so decimal factors add without binary rounding; a factor that is not a
     * decimal number makes the BigDecimal constructor throw.
     */
    private static String sumFactors(Receipt splitReceipt, Receipt oldReceipt) {
        return new BigDecimal(splitReceipt.getFactor()).add(new BigDecimal(oldReceipt.getFactor())).stripTrailingZeros().toPlainString();
    }
}
