package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.miritra.duratec.start.Device;

/**
 * The ordering jobs in demo mode, done by taps and typing from the launcher: operator, tables,
 * the order workspace, booking, additives, modifiers and discounts, the receipt and voice input.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoOrderingTest {

    /** Sign off and on again as operator 1; an empty operator field is refused. */
    @Test
    public void operatorSignsOffAndOnAgain() {
        Device device = Waiter.demo();
        device.openDrawer();
        device.tap("Waiter");
        assertEquals("Waiter", device.title());
        device.tap("Sign off");
        assertTrue(device.screenTexts().contains("Sign in"));

        device.tap("Sign in");
        assertEquals(Arrays.asList("Error", "Please fill in all fields.", "OK"), device.texts());
        device.tap("OK");

        device.type("editWaiter", "1");
        device.tap("Sign in");
        assertTrue(device.screenTexts().contains("Sign off"));
        assertTrue(device.screenTexts().contains("[1]"));
    }

    /** A table without number is refused; a new table opens; a tapped table opens again. */
    @Test
    public void tablesAreAddedAndOpened() {
        Device device = Waiter.demo();
        device.tap("addGuestcheck");
        device.type("selectGuestNumber", "2");
        device.tap("OK");
        assertEquals(Arrays.asList("Error", "Please fill in all fields.", "OK"), device.texts());
        device.tap("OK");

        device.tap("addGuestcheck");
        device.type("selectTableNumber", "7");
        device.type("selectGuestNumber", "2");
        device.tap("OK");
        assertEquals("Table 7", device.title());
        device.tap("Drinks");
        device.tap("Soft drinks");
        device.tap("Cola");
        device.back();
        device.tap("Receipt");
        device.tap("Close table");
        assertEquals("Tables", device.title());
        assertTrue(Waiter.inOrder(device.screenTexts(), "7", "3.00"));

        device.tap("7");
        assertEquals("Table 7", device.title());
        assertTrue(Waiter.inOrder(device.screenTexts(), "1", "Cola", "3.00"));
    }

    /** An opened table shows the receipt page and the Drinks, Food and Misc tabs. */
    @Test
    public void orderWorkspaceShowsReceiptAndCategoryTabs() {
        Device device = Waiter.demo();
        openTable(device, "7");
        assertEquals("PagerActivity", device.top().getClass().getSimpleName());
        assertTrue(Waiter.inOrder(device.screenTexts(), "Receipt", "Drinks", "Food", "Misc", "0.00"));

        device.tap("Misc");
        assertTrue(device.screenTexts().contains("Desserts"));
        assertTrue(device.screenTexts().contains("Miscellaneous"));
    }

    /** Taps book one each, the price area books a factor, an open price asks for the price. */
    @Test
    public void articlesAreBookedOntoTheReceipt() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.tap("Drinks");
        device.tap("Soft drinks");
        device.tap("Cola");
        device.tap("Cola");
        device.tap("2.50");
        device.type("editFactor", "3");
        device.tap("OK");
        device.back();

        device.tap("Misc");
        device.tap("Miscellaneous");
        device.tap("Open food");
        assertEquals(Arrays.asList("[Price]", "Cancel", "OK"), device.texts());
        device.type("editPrice", "7,50");
        device.tap("OK");
        device.back();

        List<String> receipt = device.screenTexts();
        assertTrue(Waiter.inOrder(receipt, "2", "Cola", "6.00"));
        assertTrue(Waiter.inOrder(receipt, "3", "Water", "7.50"));
        assertTrue(Waiter.inOrder(receipt, "1", "Open food", "7.50", "21.00"));
    }

    /** The burger opens its extras; the chosen ones are booked under it. */
    @Test
    public void additivesAreBookedUnderTheArticle() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.tap("Food");
        device.tap("Mains");
        device.tap("Burger");
        assertEquals("Burger", device.title());
        assertTrue(Waiter.inOrder(device.screenTexts(), "Extra cheese", "0", "Bacon", "0", "Fried egg", "0", "Large fries"));
        device.tap("Bacon");
        device.tap("Fried egg");
        device.tap("confirm_additive_booking");
        device.back();

        assertTrue(Waiter.inOrder(device.screenTexts(), "1", "Burger", "11.50", "Bacon", "Fried egg"));

        // editing the burger shows its booked extras again and keeps them
        device.longTap("Burger");
        assertTrue(Waiter.inOrder(device.screenTexts(), "Extras", "2", "0+", "0", "Extra cheese", "1", "Bacon", "1", "Fried egg", "0", "Large fries"));
        device.tap("confirm_additive_booking");
        assertTrue(Waiter.inOrder(device.screenTexts(), "1", "Burger", "11.50", "Bacon", "Fried egg"));
    }

    /** On the receipt a line takes a new quantity in place of its own: 50 waters become 60. */
    @Test
    public void receiptLineTakesANewFactor() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.tap("Drinks");
        device.tap("Soft drinks");
        device.tap("2.50");
        device.type("editFactor", "50");
        device.tap("OK");
        device.back();
        device.tap("125.00");
        device.type("editFactor", "60");
        device.tap("OK");

        assertTrue(Waiter.inOrder(device.screenTexts(), "60", "Water", "150.00"));
    }

    /** The modifier bar marks the next article; a 10 % discount is booked on the total. */
    @Test
    public void modifierAndDiscountAreBooked() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.tap("Food");
        device.tap("Mains");
        device.tap("2nd course");
        device.tap("Schnitzel");
        device.tap("Pizza Margherita");
        device.back();
        device.tap("Receipt");
        List<String> receipt = device.screenTexts();
        assertTrue(Waiter.inOrder(receipt, "Schnitzel", "14.90", "2nd course", "1", "Pizza Margherita", "9.50", "24.40"));

        device.menu("Functions");
        device.scrollTo("Modifiers and discounts");
        device.tap("Modifiers and discounts");
        device.tap("10 % discount");
        device.menu("OK");
        device.back();

        assertTrue(Waiter.inOrder(device.screenTexts(), "Pizza Margherita", "9.50", "10 % discount 10 %", "-2.44", "21.96"));
    }

    /** A typed PLU books, the name search books, a swipe voids a new line. */
    @Test
    public void receiptTakesPluEntrySearchAndVoid() {
        Device device = Waiter.demo();
        device.openDrawer();
        device.tap("Settings");
        device.tap("plu_switch");
        device.openDrawer();
        device.tap("Tables");
        openTable(device, "7");

        device.type("pluEditField", "12");
        assertTrue(Waiter.inOrder(device.screenTexts(), "Pizza Margherita", "12", "9.50"));

        device.tap("plu_search_name");
        device.type("search", "schnit");
        assertTrue(device.screenTexts().contains("Schnitzel"));
        device.tap("Schnitzel");
        device.back();
        device.back();
        assertTrue(Waiter.inOrder(device.screenTexts(), "Schnitzel", "11", "14.90", "24.40"));
        // the modifier bar of the entry line is built again, not added to
        assertEquals(1, Collections.frequency(device.screenTexts(), "2nd course"));

        device.swipe("Schnitzel");
        assertFalse(device.screenTexts().contains("Schnitzel"));
        assertTrue(Waiter.inOrder(device.screenTexts(), "Pizza Margherita", "12", "9.50", "9.50"));
    }

    /** With name entry on, a typed letter that no key stands for finds nothing. */
    @Test
    public void nameEntryTakesAnyLetter() {
        Device device = Waiter.demo();
        device.openDrawer();
        device.tap("Settings");
        device.tap("plu_switch");
        device.tap("plu_name_switch");
        device.openDrawer();
        device.tap("Tables");
        openTable(device, "7");

        device.type("pluEditField", "c");
        assertTrue(device.screenTexts().contains("[c]"));
    }

    /** The microphone of the article dialog fills the info text with what was said; it is booked with the article. */
    @Test
    public void speechFillsTheArticleInfo() {
        Device device = Waiter.demo();
        openTable(device, "7");
        device.tap("Drinks");
        device.tap("Soft drinks");
        device.tap("3.00");
        device.tap("btn_TakeOrder");
        device.say("zwei ohne Eis");
        assertTrue(device.texts().contains("[2 ohne eis]"));
        device.tap("OK");
        device.back();

        assertTrue(Waiter.inOrder(device.screenTexts(), "Cola", "3.00", "2 ohne eis"));
    }

    // ---------------------------------------------------------------------------------------------

    private static void openTable(Device device, String number) {
        device.tap("addGuestcheck");
        device.type("selectTableNumber", number);
        device.tap("OK");
        assertEquals("Table " + number, device.title());
    }
}
