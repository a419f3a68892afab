package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Receipt;

import java.util.List;

/**
 * Checks done before the selected table is closed.
 */
public class CloseGCHelper {

    private Context context;

    public CloseGCHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the new lines (sent with CLOSEGC) hold a discount/surcharge ("D") while neither
     * the new nor the old lines hold an article ("P", "F" or "S" with a factor above 0), so the
     * discount would stand on a receipt without articles. Voided lines ("V", factor 0) do not
     * count as articles. A receipt without any line gives false.
     */
    public boolean checkIfReceiptOnlyContainsDiscount() {
        DbReceipt dbReceipt = new DbReceipt(context);
        List<Receipt> newReceipts = dbReceipt.getAll(DbReceipt.CATEGORY_NEW);

        boolean hasDiscount = false;
        for (Receipt receipt : newReceipts) {
            if (receipt.getType().equals("D")) {
                hasDiscount = true;
            }
        }
        if (!hasDiscount) {
            return false;
        }

        if (hasArticle(newReceipts)) {
            return false;
        }
        return !hasArticle(dbReceipt.getAll(DbReceipt.CATEGORY_OLD));
    }

    private boolean hasArticle(List<Receipt> receipts) {
        for (Receipt receipt : receipts) {
            String type = receipt.getType();
            if ((type.equals("P") || type.equals("F") || type.equals("S"))
                    && receipt.getFactorAsFloat() > 0) {
                return true;
            }
        }
        return false;
    }
}
