package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import de.miritra.duratec.start.Device;

/**
 * Paying, closing, the functions and storno/rebook in demo mode, done by taps from the launcher;
 * the table list shows what each left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoPaymentTest {

    /** Paying with the receipt's Cash button takes the table off the table list. */
    @Test
    public void payingTakesTheTableOffTheList() {
        Device device = tableWithDrinks("7", "Water", "Water", "Cola");
        assertTrue(Waiter.inOrder(device.screenTexts(), "2", "Water", "5.00", "1", "Cola", "3.00", "8.00"));

        device.tap("Cash");
        device.back();
        assertEquals("Tables", device.title());
        assertFalse(device.screenTexts().contains("7"));
        assertFalse(device.screenTexts().contains("8.00"));
    }

    /**
     * The close button, the category screen's menu and back with automatic close each close
     * the table; the list keeps its total and the lines come back as old lines.
     */
    @Test
    public void closedTableKeepsItsTotalAndLines() {
        Device device = Waiter.demo();
        device.openDrawer();
        device.tap("Settings");
        device.tap("gc_auto_close_switch");
        device.tap("Yes");
        device.openDrawer();
        device.tap("Tables");
        openTable(device, "7");
        book(device, "Water", "Water", "Cola");
        device.tap("Close table");
        assertEquals("Tables", device.title());
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "8.00"));

        device.tap("7");
        device.tap("Soft drinks");
        device.tap("Water");
        device.menu("Close table");
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "10.50"));

        device.tap("7");
        assertTrue(Waiter.inOrder(device.screenTexts(), "2", "Water", "5.00", "1", "Cola", "3.00", "1", "Water", "2.50", "10.50"));
        book(device, "Cola");
        device.back();
        assertEquals("Tables", device.title());
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "13.50"));
    }

    /** A table holding only a discount is not closed by signing off (106). */
    @Test
    public void discountOnlyTableIsNotClosed() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.menu("Functions");
        device.scrollTo("Modifiers and discounts");
        device.tap("Modifiers and discounts");
        device.tap("10 % discount");
        device.menu("OK");
        device.back();
        device.back();
        List<String> refused = Arrays.asList("Error 106", "A guest check holding only discounts cannot be closed.", "OK");

        device.openDrawer();
        device.tap("Waiter");
        device.tap("Sign off");
        assertEquals(refused, device.texts());
        device.tap("OK");
        assertTrue(device.screenTexts().contains("Sign off"));
    }

    /** The functions close the table, discard its new lines and pay it with a medium. */
    @Test
    public void functionsCloseDiscardAndPay() {
        Device device = tableWithDrinks("7", "Water");
        device.menu("Functions");
        device.tap("Close table");
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "2.50"));

        device.tap("7");
        book(device, "Cola");
        device.menu("Functions");
        device.tap("Discard guest check");
        device.tap("OK");
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "2.50"));

        device.tap("7");
        assertFalse(device.screenTexts().contains("Cola"));
        device.menu("Functions");
        device.scrollTo("Card");
        device.tap("Card");
        device.tap("OK");
        device.back();
        assertEquals("Tables", device.title());
        assertFalse(device.screenTexts().contains("7"));
    }

    /**
     * A voided unit leaves the total; a move to the same table is refused; the moved line
     * leaves table 7 and opens table 12 with its amount.
     */
    @Test
    public void stornoAndRebookMoveTheAmounts() {
        Device device = tableWithDrinks("7", "Water", "Water", "Cola");
        device.tap("Close table");
        device.tap("7");
        device.menu("Functions");
        device.tap("Void");
        device.tap("amountNumberSplit");
        assertTrue(Waiter.inOrder(device.screenTexts(), "5.50", "2.50", "1", "Water", "2.50", "1"));
        device.tap("btn_storno");
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "5.50"));

        device.tap("7");
        device.menu("Functions");
        device.tap("Move table");
        device.type("selectTableNumber", "7");
        device.tap("OK");
        assertEquals(Arrays.asList("Error", "The guest check cannot be moved to this table.", "OK"), device.texts());
        device.tap("OK");
        device.tap("Move table");
        device.type("selectTableNumber", "12");
        device.tap("OK");
        assertEquals("Move table", device.title());
        device.tap("amountNumberSplit");
        device.tap("Rebook selection");
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "3.00", "12", "2.50"));
    }

    private static void openTable(Device device, String number) {
        device.tap("addGuestcheck");
        device.type("selectTableNumber", number);
        device.tap("confirm_button");
    }

    /** Books soft drinks from the open table's receipt page and comes back to it. */
    private static void book(Device device, String... drinks) {
        device.tap("Soft drinks");
        for (String drink : drinks) {
            device.tap(drink);
        }
        device.back();
    }

    private static Device tableWithDrinks(String table, String... drinks) {
        Device device = Waiter.demo();
        openTable(device, table);
        book(device, drinks);
        return device;
    }
}
