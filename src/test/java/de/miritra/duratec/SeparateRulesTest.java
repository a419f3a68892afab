/*
 * Drives the split, storno, rebook and close helpers against receipt lines stored for demo table
 * 7, then reads the outcome back from the receipt table and TotalPriceHelper. demoTable7 sets up
 * demo mode, operator 1 and the selected table before every test. Each test stores its own lines
 * through oldLines or insert, so the helpers and the assertions meet only in the shared database.
 * A stored line's price is the total for all its units, while getCalcPrice and the split copies
 * work per unit.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.SeparatePrice;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.CloseGCHelper;
import de.miritra.duratec.util.helper.RebookHelper;
import de.miritra.duratec.util.helper.RebookTableValidation;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.StornoHelper;
import de.miritra.duratec.util.helper.TotalPriceHelper;

/**
 * The rules storno, rebook and closing rest on, on demo table 7: unit prices of split lines, the
 * amounts storno and rebook move, the refused rebook targets and the refused discount-only close.
 */
@RunWith(RobolectricTestRunner.class)
public class SeparateRulesTest {

    /**
     * Set anew in demoTable7; JUnit builds a fresh instance for each test, so nothing here carries
     * over between tests.
     */
    private Context context;
    private DbReceipt receipts;
    private SeparateHelper separateHelper;

    @Before
    public void demoTable7() {
        context = RuntimeEnvironment.getApplication();
        // Demo mode comes first, then operator 1 signs in, then table 7 is selected; line() stamps
        // every test line with gcno 7 to match that selection.
        new DemoHelper(context).activate();
        new DemoHelper(context).signIn(1);
        new SharedPreferencesManager(context).saveSelectedGCNo(7);
        receipts = new DbReceipt(context);
        separateHelper = new SeparateHelper(context);
    }

    /** Units move one by one at the unit price (15.0 for 3 gives 5.0); abort merges them back. */
    @Test
    public void splitLineCarriesTheUnitPrice() {
        // One old line of 3 units, priced 15.0 for all of them.
        ArrayList<Receipt> old = oldLines(line("P", 1, "3", "15.0", DbReceipt.CATEGORY_OLD));
        ArrayList<Receipt> split = separateHelper.prepareSplitReceiptArray(old);
        List<SeparatePrice> prices = separateHelper.getPriceList(old);
        assertEquals(5.0, prices.get(0).getCalcPrice(), 0);
        // The split copy is priced per unit, 15.0 / 3 = 5.0, not with the line total.
        assertEquals("5.0", split.get(0).getPrice());
        // the copy starts with factor 0 and still gives its unit price
        assertEquals(5.0, separateHelper.getPriceList(split).get(0).getCalcPrice(), 0);

        // Each call moves one unit from old to split: after two, old keeps 1 × 5.0 = 5.0 and split
        // holds 2 × 5.0 = 10.0.
        separateHelper.setSplitBooking(old.get(0), split.get(0), split, old, 2, prices.get(0));
        separateHelper.setSplitBooking(old.get(0), split.get(0), split, old, 2, prices.get(0));
        TotalPriceHelper totals = new TotalPriceHelper(context);
        assertEquals(5.0, totals.calculateOldReceiptPrice(), 0.001);
        assertEquals(10.0, totals.calculateSplitReceiptPrice(), 0.001);
        // setOldBooking moves one unit back, so old holds 2 × 5.0 = 10.0 again.
        separateHelper.setOldBooking(old.get(0), split.get(0), split, old, 2, prices.get(0));
        assertEquals(10.0, totals.calculateOldReceiptPrice(), 0.001);

        // Abort folds the split units back into the old line, restoring factor 3 and the total
        // 15.0, and leaves no split line stored.
        separateHelper.abortSplit(old, split, prices);
        Receipt merged = receipts.getAll(DbReceipt.CATEGORY_OLD).get(0);
        assertEquals("3", merged.getFactor());
        assertEquals(15.0, Double.parseDouble(merged.getPrice()), 0.001);
        assertTrue(receipts.getAll(DbReceipt.CATEGORY_SPLIT).isEmpty());
    }

    /** Storno drops a line voided to 0; rebook all moves every unit and its reset prices them again. */
    @Test
    public void stornoAndRebookMoveTheAmounts() {
        // Two single-unit lines, 2.5 and 3.0; only the first is moved to the split side.
        ArrayList<Receipt> old = oldLines(line("P", 1, "1", "2.5", DbReceipt.CATEGORY_OLD),
                line("P", 2, "1", "3.0", DbReceipt.CATEGORY_OLD));
        ArrayList<Receipt> split = separateHelper.prepareSplitReceiptArray(old);
        separateHelper.setSplitBooking(old.get(0), split.get(0), split, old, 2, separateHelper.getPriceList(old).get(0));
        new StornoHelper(context).finish();
        List<Receipt> left = receipts.getAll(DbReceipt.CATEGORY_OLD);
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getNo());
        assertEquals(3.0, new TotalPriceHelper(context).calculateOldReceiptPrice(), 0.001);
        assertTrue(receipts.getAll(DbReceipt.CATEGORY_SPLIT).isEmpty());

        old = oldLines(line("P", 3, "2", "6.0", DbReceipt.CATEGORY_OLD));
        split = separateHelper.prepareSplitReceiptArray(old);
        List<SeparatePrice> prices = separateHelper.getPriceList(old);
        RebookHelper rebookHelper = new RebookHelper(context);
        TotalPriceHelper totals = new TotalPriceHelper(context);
        // Rebook all moves every unit of both lines: split totals 3.0 + 6.0 = 9.0 and old drops to
        // 0.0.
        rebookHelper.prepareRebookAll(old, split, prices);
        assertEquals("2", split.get(1).getFactor());
        assertEquals(9.0, totals.calculateSplitReceiptPrice(), 0.001);
        assertEquals(0.0, totals.calculateOldReceiptPrice(), 0.001);
        rebookHelper.resetRebookAll(old, split, prices);
        assertEquals("6.0", receipts.getAll(DbReceipt.CATEGORY_OLD).get(1).getPrice());
        assertEquals(9.0, totals.calculateOldReceiptPrice(), 0.001);
    }

    /** A rebook target must be given, must not be 0 or start with 0 and must be another table. */
    @Test
    public void rebookTargetsAreRefused() {
        RebookHelper rebookHelper = new RebookHelper(context);
        // Pairs of input and the exact message expected; "7" is refused because it is the table
        // selected in demoTable7, and "012" gets the same message as "0" for its leading zero.
        String[][] refused = {
                {"", context.getString(R.string.ALERT_INPUT_NEEDED)},
                {"0", context.getString(R.string.ALERT_TABLE_0)},
                {"012", context.getString(R.string.ALERT_TABLE_0)},
                {"7", context.getString(R.string.ALERT_REBOOK_ERROR)}};
        for (String[] input : refused) {
            RebookTableValidation validation = rebookHelper.validateInput(input[0]);
            // The input doubles as the assertion message, so a failure names the row that was
            // wrongly accepted.
            assertFalse(input[0], validation.isValid());
            assertEquals(input[1], validation.getErrorMessage());
        }
        // Another table number without a leading zero passes.
        assertTrue(rebookHelper.validateInput("12").isValid());
    }

    /** Closing is refused while new discounts stand on no article, new or old, that counts. */
    @Test
    public void discountOnlyReceiptIsRefused() {
        CloseGCHelper closeGCHelper = new CloseGCHelper(context);
        // With no lines at all the check answers false.
        assertFalse(closeGCHelper.checkIfReceiptOnlyContainsDiscount());

        // Two new lines, D at 0.0 and V at 2.5, and an old P line whose factor is 0; together they
        // count as discount-only.
        receipts.insert(line("D", 1, "1", "0.0", DbReceipt.CATEGORY_NEW));
        receipts.insert(line("V", 1, "1", "2.5", DbReceipt.CATEGORY_NEW));
        receipts.insert(line("P", 2, "0", "0.0", DbReceipt.CATEGORY_OLD));
        assertTrue(closeGCHelper.checkIfReceiptOnlyContainsDiscount());

        // An old P line with 1 unit at 3.2 counts as an article, so closing is allowed again.
        receipts.insert(line("P", 3, "1", "3.2", DbReceipt.CATEGORY_OLD));
        assertFalse(closeGCHelper.checkIfReceiptOnlyContainsDiscount());
    }

    /** Stores these lines and gives all old lines of table 7. */
    private ArrayList<Receipt> oldLines(Receipt... lines) {
        for (Receipt receipt : lines) {
            receipts.insert(receipt);
        }
        // The cast holds only while getAll hands back an ArrayList, the type the helpers take.
        return (ArrayList<Receipt>) receipts.getAll(DbReceipt.CATEGORY_OLD);
    }

    private static Receipt line(String type, long no, String factor, String price, int category) {
        // Only type, number, factor, price and category vary; the remaining arguments stay null or
        // 0 for every test line.
        Receipt receipt = new Receipt(type, no, factor, price, null, category, 0, 0, 0);
        receipt.setGcno(7);
        return receipt;
    }
}
