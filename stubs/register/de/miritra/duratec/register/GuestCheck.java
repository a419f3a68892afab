// Stand-in for the POS register (test and development use only): one guest check (table) of the
// stand-in with its booked lines and payments, and the money rules for its totals.
package de.miritra.duratec.register;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

final class GuestCheck {

    /**
     * A booked line. Main lines are "P" (article), "F" (French menu) and "D" (discount). Their sub
     * lines are "P" (additive, price per unit of the main line), "M" (modifier) and "f" (menu
     * group, which may carry additives itself). For a "P" main line the price is the unit price
     * after its modifiers; for "D" it is the signed amount.
     */
    static final class Line {
        final String type;
        final long no;
        BigDecimal factor;
        BigDecimal price;
        String text;
        int id;
        int menuId;
        int grpNo;
        int discountType;
        final List<Line> subs = new ArrayList<>();

        Line(String type, long no, BigDecimal factor, BigDecimal price, int id) {
            this.type = type;
            this.no = no;
            this.factor = factor;
            this.price = price;
            this.id = id;
        }

        /** Copy with the given factor; ids == null keeps the ids, otherwise every line gets a new one. */
        Line copy(BigDecimal factor, IntSupplier ids) {
            Line line = new Line(type, no, factor, price, ids == null ? id : ids.getAsInt());
            line.text = text;
            line.menuId = menuId;
            line.grpNo = grpNo;
            line.discountType = discountType;
            for (Line sub : subs) {
                line.subs.add(sub.copy(sub.factor, ids));
            }
            return line;
        }

        /** Value of one unit: price plus additives, menu groups and their additives. */
        BigDecimal unit() {
            BigDecimal unit = price;
            for (Line sub : subs) {
                if (sub.type.equals("P") || sub.type.equals("f")) {
                    unit = unit.add(sub.unit());
                }
            }
            return unit;
        }

        BigDecimal total() {
            return factor.multiply(unit()).setScale(2, RoundingMode.HALF_UP);
        }
    }

    final long no;
    long opNo;
    int guests;
    final List<Line> lines = new ArrayList<>();
    final List<JsonObject> payments = new ArrayList<>();
    // lines taken out by a separate payment that is not paid in full yet, and its payments
    final List<Line> sepLines = new ArrayList<>();
    final List<JsonObject> sepPayments = new ArrayList<>();

    GuestCheck(long no, long opNo, int guests) {
        this.no = no;
        this.opNo = opNo;
        this.guests = guests;
    }

    GuestCheck copy() {
        GuestCheck gc = new GuestCheck(no, opNo, guests);
        for (Line line : lines) gc.lines.add(line.copy(line.factor, null));
        for (JsonObject payment : payments) gc.payments.add(payment.deepCopy());
        for (Line line : sepLines) gc.sepLines.add(line.copy(line.factor, null));
        for (JsonObject payment : sepPayments) gc.sepPayments.add(payment.deepCopy());
        return gc;
    }

    BigDecimal total() {
        return sum(lines);
    }

    static BigDecimal sum(List<Line> lines) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Line line : lines) total = total.add(line.total());
        return total;
    }

    /** What the payments cover of the total: their amounts less the tips given with them. */
    static BigDecimal paid(List<JsonObject> payments) {
        BigDecimal paid = BigDecimal.ZERO.setScale(2);
        for (JsonObject payment : payments) {
            paid = paid.add(payment.get("Amount").getAsBigDecimal());
            if (payment.has("Tip")) paid = paid.subtract(payment.get("Tip").getAsBigDecimal());
        }
        return paid;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The lines as the app reads them (entity Receipt keys): P, F and D lines with their sub lines
     * right after them; the Price of a main line and of an additive is the line total.
     */
    static JsonArray receipts(List<Line> lines) {
        JsonArray array = new JsonArray();
        for (Line line : lines) {
            if (line.type.equals("F")) {
                array.add(receipt(line, "F", BigDecimal.ONE, line.price, line.menuId));
                for (Line group : line.subs) {
                    array.add(receipt(group, group.type, BigDecimal.ONE, group.price, line.menuId));
                    for (Line sub : group.subs) {
                        array.add(receipt(sub, sub.type, BigDecimal.ONE, sub.price, line.menuId));
                    }
                }
            } else {
                array.add(receipt(line, line.type, line.factor, line.factor.multiply(line.price), 0));
                for (Line sub : line.subs) {
                    BigDecimal price = sub.type.equals("M") ? sub.price : line.factor.multiply(sub.price);
                    array.add(receipt(sub, sub.type, line.factor, price, 0));
                }
            }
        }
        return array;
    }

    private static JsonObject receipt(Line line, String type, BigDecimal factor, BigDecimal price, int menuId) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("Type", type);
        receipt.addProperty("No", line.no);
        receipt.addProperty("Factor", factor.stripTrailingZeros().toPlainString());
        receipt.addProperty("Price", money(price));
        if (line.text != null) receipt.addProperty("Text", line.text);
        receipt.addProperty("EcrNo", line.id);
        receipt.addProperty("BookingID", line.id);
        receipt.addProperty("MenuID", menuId);
        receipt.addProperty("GrpNo", line.grpNo);
        receipt.addProperty("DiscountType", line.discountType);
        return receipt;
    }
}
