/*
 * Books linked PLUs as "L" additions under one main receipt. Each static entry point builds a
 * helper bound to the main receipt's id and factor, with the two fm-group variants fixing the
 * factor at "1" and writing to the fm-group addition store instead. createPluLinkReceipts then
 * walks the links depth-first, inserting one addition per linked PLU it finds.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluLink;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.util.List;

public class PluLinkHelper {
    private int mainReceiptId;
    private String factor;

    /**
     * Exactly one of the two stores is set by the constructor, and that choice decides where every
     * addition is written.
     */
    private DbReceiptAddition dbReceiptAddition = null;
    private DbReceiptFmGroupAddition dbReceiptFmGroupAddition = null;

    private DbPlu dbPlu;
    private DbPluLink dbPluLink;
    private DbPrice dbPrice;

    private PluLinkHelper(Context context, int mainReceiptId, String factor, boolean fmGroup){
        this.mainReceiptId = mainReceiptId;
        this.factor = factor;

        if(fmGroup){
            dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
        }else{
            dbReceiptAddition = new DbReceiptAddition(context);
        }
        dbPlu = new DbPlu(context);
        dbPluLink = new DbPluLink(context);
        dbPrice = new DbPrice(context);
    }

    public static void addPluLinkReceipts(Receipt mainReceipt, Plu pluForMainReceiptAndPluLinks, Context context){
        PluLinkHelper pluLinkHelper = new PluLinkHelper(context, mainReceipt.getId(), mainReceipt.getFactor(), false);
        pluLinkHelper.createPluLinkReceipts(pluForMainReceiptAndPluLinks, 0);
    }

    public static void addPluLinkReceipts(ReceiptAddition mainReceipt, Plu pluForMainReceiptAndPluLinks, Context context){
        PluLinkHelper pluLinkHelper = new PluLinkHelper(context, mainReceipt.getReceiptid(), mainReceipt.getFactor(), false);
        pluLinkHelper.createPluLinkReceipts(pluForMainReceiptAndPluLinks, 0);
    }

    public static void addPluLinkReceipts(ReceiptFmGroup mainReceipt, Plu pluForMainReceiptAndPluLinks, Context context){
        PluLinkHelper pluLinkHelper = new PluLinkHelper(context, mainReceipt.getId(), "1", true);
        pluLinkHelper.createPluLinkReceipts(pluForMainReceiptAndPluLinks, 0);
    }

    public static void addPluLinkReceipts(ReceiptFmGroupAddition mainReceipt, Plu pluForMainReceiptAndPluLinks, Context context){
        PluLinkHelper pluLinkHelper = new PluLinkHelper(context, mainReceipt.getReceiptid(), "1", true);
        pluLinkHelper.createPluLinkReceipts(pluForMainReceiptAndPluLinks, 0);
    }

    /**
     * Follows links depth-first from the parent: levels 0 to 9 are processed, so at most ten
     * levels are written and a cycle of links stops there instead of recursing forever.
     */
    private void createPluLinkReceipts(Plu parentPlu, int recursionCount) {
        if(recursionCount > 9){
            return;
        }

        List<PluLink> pluLinks = dbPluLink.getAllByNo(parentPlu.getNo());

        for(PluLink pluLink : pluLinks){
            Plu plu = dbPlu.getOne(pluLink.getNo());
            // A link to a PLU that no longer exists is skipped together with any links of its own.
            if(plu == null){
                continue;
            }else if(dbReceiptAddition != null){
                ReceiptAddition addition = getReceiptAddition(plu);
                dbReceiptAddition.intertReceiptAddition(addition);
            }else if(dbReceiptFmGroupAddition != null){
                ReceiptFmGroupAddition addition = getReceiptFmGroupAddition(plu);
                dbReceiptFmGroupAddition.insert(addition);
            }
            // Nested links are also attached to the main receipt id and factor, not to the PLU
            // that linked them.
            createPluLinkReceipts(plu, recursionCount+1);
        }
    }

    private ReceiptAddition getReceiptAddition(Plu plu) {
        // Type "L", the PLU's first price from the price table, and the helper's factor and main
        // receipt id.
        return new ReceiptAddition("L", plu.getNo(), factor, dbPrice.getPrice1(plu), mainReceiptId, 0);
    }

    private ReceiptFmGroupAddition getReceiptFmGroupAddition(Plu plu){
        return new ReceiptFmGroupAddition("L", plu.getNo(), factor, dbPrice.getPrice1(plu), mainReceiptId, 0);
    }
}
