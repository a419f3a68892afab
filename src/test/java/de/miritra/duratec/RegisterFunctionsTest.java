/*
 * Books articles, runs functions, splits, voids, moves and pays through the app against a
 * RegisterStandIn server, then compares screen texts and the JSON the register received. Each test
 * opens a table through Waiter.openTable on the server's port and finds outgoing frames by class
 * with Waiter.sent. The server reads the shared stub file in place, without a copy, and nothing
 * here writes to it. Several assertions match exact substrings of the JSON, so they depend on key
 * order and number formatting.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;

/**
 * Course menu, functions, split/void/rebook, partial payment and the change/tip calculator,
 * run from the launcher against the register stand-in (tables 5: 2 Water, Schnitzel with Extra
 * sauce = 21.00; 12: Beer = 4.20).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFunctionsTest {

    private RegisterStandIn register;
    private int port;

    @Before
    public void startRegister() throws Exception {
        // The stub file is read in place, not copied.
        register = new RegisterStandIn(new File("stubs/register/register-data.json"));
        port = register.start(0);
    }

    @After
    public void stopRegister() {
        register.stop();
    }

    /** The menu article opens the course walk; the menu and its groups reach the register. */
    @Test
    public void courseMenuIsBookedThroughItsCourses() {
        Device device = Waiter.openTable(port, "5");
        device.tap("Meals");
        device.tap("Mains");
        device.tap("Menu of the day");
        device.tap("fmMenuButton");
        // The row right after the "Meals" tab must be the course header, numbered 1 and named
        // after the menu.
        assertEquals("1. Menu of the day", device.texts().get(device.texts().indexOf("Meals") + 1));
        device.tap("Soup of the day");
        device.tap("Pasta");
        // After two courses are chosen, the walk stands at Dessert, with "-" for the course not
        // yet chosen.
        assertTrue(Waiter.inOrder(device.texts(), "Starter", "Soup of the day", "Main course", "Pasta", "Dessert", "-"));
        device.tap("Cake");
        device.back();
        // The menu line costs 24.00 and the table total becomes 45.00 = 21.00 already on table 5 +
        // 24.00.
        assertTrue(Waiter.inOrder(device.texts(), "Menu of the day", "24.00", "Soup of the day", "Pasta", "Cake", "45.00"));

        device.menu("Close table");
        assertTrue(Waiter.inOrder(device.texts(), "5", "45.00"));
        // The menu travels as one "F" line priced "24.00", followed by its three courses as "f"
        // lines, numbered 1 to 3 in "b" and priced "0.0". The substring fixes key order and value
        // types exactly.
        assertTrue(Waiter.sent(register, "CLOSEGC").contains("{\"b\":\"24.00\",\"c\":0,\"a\":106,\"t\":\"F\"},{\"b\":1,\"c\":\"0.0\",\"a\":101,\"t\":\"f\"},"
                + "{\"b\":2,\"c\":\"0.0\",\"a\":104,\"t\":\"f\"},{\"b\":3,\"c\":\"0.0\",\"a\":302,\"t\":\"f\"}"));
    }

    /** Script task (lines booked first), printer change, delivery note, note and discard. */
    @Test
    public void functionsRunOnTheRegister() {
        Device device = Waiter.openTable(port, "12");
        device.tap("Beverages");
        device.tap("Soft drinks");
        device.tap("Cola");
        device.back();
        device.tap("Receipt");
        device.menu("Functions");
        device.scrollTo("X report");
        device.tap("X report");
        List<String> log = register.log();
        // BOOKPLUS must be the second to last frame and the XREPORT task the last, which shows the
        // open line is booked before the script task runs.
        assertTrue(log.get(log.size() - 2).contains("\"msgClass\":\"BOOKPLUS\""));
        assertTrue(log.get(log.size() - 1).contains("\"TaskID\":\"XREPORT\""));

        device.scrollTo("Printer");
        device.tap("Printer");
        device.tap("Kitchen");
        device.back();
        device.scrollTo("Delivery note");
        device.tap("Delivery note");
        device.tap("OK");
        // Choosing Kitchen, the second printer, must put PrtProfile 2 into the delivery note's
        // MEDIA frame.
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"PrtProfile\":2,"));
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"DeliveryNote\":1,"));
        // After the delivery note is paid, the first menu entry is the digital receipt.
        assertEquals("Digital receipt", device.menuItems().get(0));

        device.back();
        device.tap("5");
        device.menu("Functions");
        device.scrollTo("Note");
        device.tap("Note");
        // The Note function closes table 5 with SubTotalInv set to 1 and returns to the table
        // list.
        assertTrue(Waiter.sent(register, "CLOSEGC").contains("\"SubTotalInv\":1,"));
        assertEquals("Tables", device.title());
        device.tap("5");
        device.menu("Functions");
        device.tap("Discard guest check");
        device.tap("OK");
        // Discarding the guest check closes it with Cancel set to 1.
        assertTrue(Waiter.sent(register, "CLOSEGC").contains("\"Cancel\":1,"));
        assertEquals("Tables", device.title());
    }

    /** A payment after a delivery note that did not reach the register is no delivery note. */
    @Test
    public void paymentAfterAFailedDeliveryNote() throws Exception {
        Device device = Waiter.openTable(port, "12");
        device.menu("Functions");
        // With the server stopped, the delivery note cannot reach it; the first OK confirms the
        // note and the second dismisses the error.
        register.stop();
        device.scrollTo("Delivery note");
        device.tap("Delivery note");
        device.tap("OK");
        device.tap("OK");
        // Restarting on the same port lets the app reconnect without being set up again.
        register.start(port);
        device.tap("Card");
        device.tap("OK");
        // The later card payment must then carry DeliveryNote 0, because the failed note must not
        // count.
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"DeliveryNote\":0,"));
    }

    /** A split part is paid, a line is voided, the rest is rebooked; bad targets are refused. */
    @Test
    public void splitVoidAndRebook() {
        Device device = Waiter.openTable(port, "5");
        device.menu("Functions");
        device.tap("Split guest check");
        // Tapping "0" picks a receipt line for the split part.
        device.tap("0");
        // Split of 21.00: 18.50 stays and 2.50 goes to the part, one Water at 2.50.
        assertTrue(Waiter.inOrder(device.texts(), "18.50", "2.50", "1", "Water", "2.50", "1"));
        device.tap("btn_split_cash");
        device.tap("OK");
        device.menu("Pay");
        // The split part is paid as a separate receipt (Separate 1) holding one "S" line.
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"Separate\":1,\"Receipt\":[{\"b\":1,\"c\":\"1\",\"a\":1,\"t\":\"S\"}]"));

        device.back();
        device.tap("Void");
        device.tap("0");
        device.tap("btn_storno");
        assertTrue(Waiter.sent(register, "CLOSEGC").contains("\"Void\":1,"));
        // Table 5 drops to 16.00: 21.00 − 2.50 paid in the split − 2.50 voided.
        assertTrue(Waiter.inOrder(device.texts(), "5", "16.00", "12", "4.20"));

        device.tap("5");
        device.menu("Functions");
        device.tap("Move table");
        // Moving a guest check onto its own table is refused.
        device.type("selectTableNumber", "5");
        device.tap("OK");
        assertTrue(device.texts().contains("The guest check cannot be moved to this table."));
        device.tap("OK");
        device.tap("Move table");
        // Confirming with no table number entered is refused with the fill-in message.
        device.tap("OK");
        assertTrue(device.texts().contains("Please fill in all fields."));
        device.tap("OK");
        device.tap("Move table");
        device.type("selectTableNumber", "12");
        device.tap("OK");
        device.tap("0");
        device.tap("btn_rebook_part");
        // Rebooking onto table 12 sends MoveGC 12.
        assertTrue(Waiter.sent(register, "CLOSEGC").contains("\"MoveGC\":12,"));
        assertFalse(device.texts().contains("5"));
        // Table 5 disappears and table 12 totals 20.20 = 4.20 + 16.00.
        assertTrue(Waiter.inOrder(device.texts(), "12", "20.20"));
    }

    /** Part paid in cash, the rest by card; a card amount above what is left is cut to it. */
    @Test
    public void partialPaymentInTwoMedia() {
        Device device = Waiter.openTable(port, "5");
        device.menu("Functions");
        device.scrollTo("Partial payment");
        device.tap("Partial payment");
        device.select("selectMedias", "Card");
        device.type("paymentValueIn", "25.00");
        // A card amount of 25.00 on a 21.00 check is cut to 21.00, which leaves 0.00 to pay.
        assertTrue(Waiter.inOrder(device.texts(), "Left to pay", "[0.00]", "Payment method", "Card", "Payment", "[21.00]"));

        device.select("selectMedias", "Cash");
        device.type("paymentValueIn", "10.00");
        device.menu("Pay");
        // After 10.00 in cash, 21.00 − 10.00 = 11.00 is left.
        assertTrue(Waiter.inOrder(device.texts(), "Left to pay", "[11.00]", "Partial payment", "Cash", "10.00"));
        device.select("selectMedias", "Card");
        device.menu("Pay");
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"MediaNo\":2,"));
        // The card, MediaNo 2, pays exactly the remaining 11.0.
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"AmountPayed\":11.0,"));
        assertEquals("Digital receipt", device.menuItems().get(0));
        device.back();
        assertFalse(device.texts().contains("5"));
    }

    /** Cash opens the calculator; given 30.00 on 21.00 with 7.00 change leaves a tip of 2.00. */
    @Test
    public void changeAndTipAreComputed() {
        Device device = Waiter.openTable(port, "5");
        device.tap("Cash");
        assertEquals("Cash", device.title());
        device.type("paymentValueIn", "30.00");
        // With 30.00 given on 21.00 and no change, the whole 9.00 surplus counts as tip.
        assertTrue(Waiter.inOrder(device.texts(), "Given", "[30.00]", "Tip", "[9.00]", "Change", "[0.00]"));
        device.type("cashBackIn", "7.00");
        // Entering 7.00 change leaves a tip of 30.00 − 21.00 − 7.00 = 2.00.
        assertTrue(Waiter.inOrder(device.texts(), "Given", "[30.00]", "Tip", "[2.00]", "Change", "[7.00]"));
        device.menu("Pay");
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"AmountPayed\":30.0,"));
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"TipAmount\":2.0,"));
    }
}
