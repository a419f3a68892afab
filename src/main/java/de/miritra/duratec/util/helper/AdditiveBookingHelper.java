/*
 * Books and unbooks additive entries for a receipt line, keeping the database, the caller's
 * per-group lists and the follow-up additive screen in step. Plus bookings go to the last receipt,
 * or to a stored group receipt when shared preferences hold its id, and minus bookings remove the
 * newest entry of the current group again. Every public booking method first checks isBookingValid
 * and shows a "not allowed" dialog when it is false. The getReceiptAdditon overloads build the
 * entries, with prices taken from the price table.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.util.AppTracking;

import java.util.ArrayList;

public class AdditiveBookingHelper {
    private Context mContext;
    /**
     * Stays false when the one-argument constructor is used, so every booking method on such an
     * instance only shows the error dialog.
     */
    private boolean isBookingValid;
    /**
     * Passed unchanged to the add-PLU tracking event.
     */
    private boolean favoritesGroup;

    public AdditiveBookingHelper(Context context, boolean isBookingValid, boolean favoritesGroup) {
        this.mContext = context;
        this.isBookingValid = isBookingValid;
        this.favoritesGroup = favoritesGroup;
    }

    public AdditiveBookingHelper(Context context) {
        this.mContext = context;
    }

    /**
     * tempReceiptIds must run parallel to tempReceiptArray; a non-empty entry list with an empty
     * id list makes the get call throw.
     */
    public void minusBooking(int groupPos, Plu selectedPlu, ArrayList<ArrayList<ReceiptAddition>> arrayReceiptAdditives, ArrayList<ReceiptAddition> tempReceiptArray, ArrayList<Integer> tempReceiptIds) {
        if (this.isBookingValid) {
            if (tempReceiptArray.size() > 0) {
                ReceiptAddition last = tempReceiptArray.get(tempReceiptArray.size() - 1);
                int id2 = tempReceiptIds.get(tempReceiptIds.size() - 1).intValue();
                // Group entries and plain entries live in separate tables, so the type of the
                // newest entry picks the table to delete from.
                if (last instanceof ReceiptFmGroupAddition) {
                    DbReceiptFmGroupAddition dbFmGroupAddition = new DbReceiptFmGroupAddition(this.mContext);
                    // Example: newest entry id 5 with stored id 8 calls deleteFurtherAdditions
                    // with the receipt id, 5 and 8 before the entry itself is deleted; equal or
                    // lower ids skip this step.
                    if (id2 > last.getId()) {
                        dbFmGroupAddition.deleteFurtherAdditions(last.getReceiptid(), last.getId(), id2);
                    }
                    dbFmGroupAddition.deleteOne((ReceiptFmGroupAddition) last);
                } else {
                    DbReceiptAddition dbAddition = new DbReceiptAddition(this.mContext);
                    if (id2 > last.getId()) {
                        dbAddition.deleteFurtherAdditions(last.getReceiptid(), last.getId(), id2);
                    }
                    dbAddition.deleteOne(last);
                }
                // Both lists are trimmed together so they stay index-aligned for the next minus
                // booking.
                tempReceiptArray.remove(tempReceiptArray.size() - 1);
                tempReceiptIds.remove(tempReceiptIds.size() - 1);
                arrayReceiptAdditives.set(groupPos, tempReceiptArray);
                return;
            }
            return;
        }
        showError();
    }

    public ReceiptAddition plusBooking(int groupPos, Plu selectedPlu, ArrayList<ArrayList<ReceiptAddition>> arrayReceiptAdditives, ArrayList<ReceiptAddition> tempReceiptArray) {
        if (this.isBookingValid) {
            // A stored group id above -1 sends the booking to that group instead of the last
            // receipt.
            if (new SharedPreferencesManager(this.mContext).loadLastBookedFrenchMenuGroupReceiptId() > -1) {
                return plusBookingLastFmGroup(groupPos, selectedPlu, arrayReceiptAdditives, tempReceiptArray);
            }
            ReceiptAddition newAddition = null;
            int factor = 100;
            Receipt currentReceipt = getLastReceipt();
            if (currentReceipt != null) {
                // The cast truncates, so a factor of 2.5 becomes 2; with no receipt the factor
                // stays 100.
                factor = (int) currentReceipt.getFactorAsFloat();
            }
            // Only factors up to 98 are booked; otherwise nothing is written and null is returned,
            // as it also is when no receipt exists.
            if (factor < 99) {
                Log.d("isBookingValid", "true");
                ReceiptAddition additon = getReceiptAdditonForReceipt(currentReceipt, selectedPlu);
                new DbReceiptAddition(this.mContext).intertReceiptAddition(additon);
                PluLinkHelper.addPluLinkReceipts(additon, selectedPlu, this.mContext);
                tempReceiptArray.add(additon);
                // Setting the list back at groupPos keeps the outer per-group list pointing at the
                // grown entry list.
                arrayReceiptAdditives.set(groupPos, tempReceiptArray);
                AppTracking.getInstance().trackAddPluEvent(selectedPlu, factor, false, false, this.favoritesGroup);
                new BookingHelper(this.mContext).goToAdditives(selectedPlu, currentReceipt);
                newAddition = additon;
            }
            return newAddition;
        }
        showError();
        return null;
    }

    private ReceiptFmGroupAddition plusBookingLastFmGroup(int groupPos, Plu selectedPlu, ArrayList<ArrayList<ReceiptAddition>> arrayReceiptAdditives, ArrayList<ReceiptAddition> tempReceiptArray) {
        // Returns null without booking anything when no group row matches the stored id.
        ReceiptFmGroup receiptFmGroup = new DbReceiptFmGroup(this.mContext).getOne(new SharedPreferencesManager(this.mContext).loadLastBookedFrenchMenuGroupReceiptId());
        if (receiptFmGroup == null) {
            return null;
        }
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(this.mContext);
        ReceiptFmGroupAddition additon = getReceiptAdditonForReceipt(receiptFmGroup, selectedPlu);
        dbReceiptFmGroupAddition.insert(additon);
        PluLinkHelper.addPluLinkReceipts(additon, selectedPlu, this.mContext);
        tempReceiptArray.add(additon);
        arrayReceiptAdditives.set(groupPos, tempReceiptArray);
        // Group bookings are always tracked with factor 1, matching the fixed factor "1" of group
        // entries.
        AppTracking.getInstance().trackAddPluEvent(selectedPlu, 1, false, false, this.favoritesGroup);
        new BookingHelper(this.mContext).goToAdditives(selectedPlu, receiptFmGroup);
        return additon;
    }

    public void factorAddBooking(int groupPosition, Plu selectedPlu, ArrayList<ArrayList<ReceiptAddition>> arrayReceiptAdditives, ArrayList<ReceiptAddition> tempReceiptArray, String amountString, String factor, String priceString) {
        if (this.isBookingValid) {
            try {
                // A non-numeric amount throws here, is caught below and books nothing; zero or a
                // negative amount runs no iterations.
                int amount = Integer.parseInt(amountString);
                for (int i = 0; i < amount; i++) {
                    // The last receipt is re-read on each pass, so every copy is tied to whatever
                    // receipt is last at that moment; if there is none, building the entry throws,
                    // and copies already stored stay in the database.
                    Receipt currentReceipt = getLastReceipt();
                    ReceiptAddition additon = getReceiptAdditonForReceipt(currentReceipt, selectedPlu);
                    new DbReceiptAddition(this.mContext).intertReceiptAddition(additon);
                    PluLinkHelper.addPluLinkReceipts(additon, selectedPlu, this.mContext);
                    tempReceiptArray.add(additon);
                    arrayReceiptAdditives.set(groupPosition, tempReceiptArray);
                    new BookingHelper(this.mContext).goToAdditives(selectedPlu, currentReceipt);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        showError();
    }

    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.AlertDialogAndroid);
        builder.setMessage(this.mContext.getString(R.string.ALERT_NOT_ALLOWED));
        builder.setCancelable(true);
        builder.setNegativeButton(this.mContext.getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // -2 is the negative button, the only one added above; it is recoloured after show()
        // because the buttons only exist once the dialog is shown.
        alert.getButton(-2).setTextColor(this.mContext.getResources().getColor(R.color.primary));
    }

    private Receipt getLastReceipt() {
        return new DbReceipt(this.mContext).getLast();
    }

    public ReceiptAddition getReceiptAdditonForReceipt(Receipt receipt, Plu selectedPlu) {
        // Copies type, factor and id from the receipt and uses the PLU's first price.
        return new ReceiptAddition(receipt.getType(), selectedPlu.getNo(), receipt.getFactor(), new DbPrice(this.mContext).getPrice1(selectedPlu), receipt.getId(), 0);
    }

    public ReceiptAddition getReceiptAdditonForReceipt(Receipt receipt, Plu plu, int selwinNo, SelWin selWin) {
        // A selection window number of 0 gives a price of "0" without a price lookup; any other
        // number reads that price level.
        String price = selwinNo == 0 ? "0" : new DbPrice(this.mContext).getPriceLevelPrice(plu, selwinNo);
        return new ReceiptAddition(receipt.getType(), plu.getNo(), receipt.getFactor(), price, receipt.getId(), 0, selWin.getNumber());
    }

    public ReceiptAddition getReceiptAdditonForReceiptAddition(ReceiptAddition addition, Plu selectedPlu, int selwinNo, SelWin selWin) {
        String price = selwinNo == 0 ? "0" : new DbPrice(this.mContext).getPriceLevelPrice(selectedPlu, selwinNo);
        // Takes type, factor and id from an existing entry, so the new entry is attached to that
        // entry instead of to a receipt.
        return new ReceiptAddition(addition.getType(), selectedPlu.getNo(), addition.getFactor(), price, addition.getId(), 0, selWin.getNumber());
    }

    public ReceiptFmGroupAddition getReceiptAdditonForReceipt(ReceiptFmGroup receiptFmGroup, Plu selectedPlu) {
        // Group entries always get type "P" and factor "1", whatever the group's own values are.
        return new ReceiptFmGroupAddition("P", selectedPlu.getNo(), "1", new DbPrice(this.mContext).getPrice1(selectedPlu), receiptFmGroup.getId(), 0);
    }

    public ReceiptFmGroupAddition getReceiptAdditonForReceipt(ReceiptFmGroup receiptFmGroup, Plu selectedPlu, int selWinNumber) {
        String price = selWinNumber == 0 ? "0" : new DbPrice(this.mContext).getPriceLevelPrice(selectedPlu, selWinNumber);
        return new ReceiptFmGroupAddition("P", selectedPlu.getNo(), "1", price, receiptFmGroup.getId(), 0);
    }

    /**
     * Treats the number of entries on a line as that line's factor, e.g. three entries give 3.
     */
    public static int getFactorOfLine(ArrayList<ReceiptAddition> receiptAdditions) {
        return receiptAdditions.size();
    }
}
