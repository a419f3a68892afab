/*
 * Stores addition lines for group entries in their own receiptfmgroupaddition table, reusing every
 * column declared in ReceiptAddition.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "receiptfmgroupaddition")
public class ReceiptFmGroupAddition extends ReceiptAddition {

    /**
     * Implicitly runs the empty superclass constructor, then fills the inherited fields; selwinno
     * stays 0.
     */
    public ReceiptFmGroupAddition(String type, long no, String factor, String price,
                                  int receiptid, int category) {
        this.type = type;
        this.no = no;
        this.factor = factor;
        this.price = price;
        this.receiptid = receiptid;
        this.category = category;
    }

    public ReceiptFmGroupAddition() {
        super();
    }

}
