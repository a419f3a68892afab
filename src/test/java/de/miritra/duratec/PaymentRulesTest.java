package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;

/**
 * The amount rules of the change/tip calculator and of partial payment, on the register
 * stand-in's table 5 (21.00: 2 Water 5.00, Schnitzel 14.50 with Extra sauce 1.50).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    private RegisterStandIn register;
    private int port;

    @Before
    public void startRegister() throws Exception {
        register = new RegisterStandIn(new File("stubs/register/register-data.json"));
        port = register.start(0);
    }

    @After
    public void stopRegister() {
        register.stop();
    }

    /**
     * Calculator: less than the total is refused; a typed tip raises the given amount; change is
     * cut to what is given over the total, taken from the tip; the register gets given and tip.
     */
    @Test
    public void calculatorKeepsGivenEqualToTotalTipAndChange() {
        Device device = openTable5();
        device.tap("Cash");
        device.focus("paymentValueIn");
        device.type("paymentValueIn", "20.00");
        device.menu("Pay");
        assertEquals("Wrong payment amount.", device.toasts().get(device.toasts().size() - 1));
        assertEquals("", sent("MEDIA"));

        device.focus("tipIn");
        device.type("tipIn", "3.00");
        assertTrue(inOrder(device.texts(), "Given", "[24.00]", "Tip", "[3.00]", "Change", "[0.00]"));
        device.focus("cashBackIn");
        device.type("cashBackIn", "12.00");
        assertTrue(inOrder(device.texts(), "Given", "[24.00]", "Tip", "[0.00]", "Change", "[3.00]"));
        device.menu("Pay");
        assertTrue(sent("MEDIA").contains("\"AmountPayed\":24.0,"));
        assertTrue(sent("MEDIA").contains("\"TipAmount\":0.0,"));
    }

    /**
     * Partial payment: nothing entered is refused; cash above the total becomes tip, and typed
     * change takes from it; the change the register hands back is shown.
     */
    @Test
    public void partialPaymentOverTheTotalSplitsIntoTipAndChange() {
        Device device = openTable5();
        device.menu("Functions");
        device.scrollTo("Partial payment");
        device.tap("Partial payment");
        device.menu("Pay");
        assertEquals(Arrays.asList("Error 5000", "Invalid partial payment amount.", "OK"), device.texts());
        device.tap("OK");
        assertEquals("", sent("MEDIA"));

        device.focus("paymentValueIn");
        device.type("paymentValueIn", "25.00");
        assertTrue(inOrder(device.texts(), "Payment", "[25.00]", "Tip", "[4.00]", "Change", "[0.00]"));
        device.focus("cashBackIn");
        device.type("cashBackIn", "1.50");
        assertTrue(inOrder(device.texts(), "Payment", "[25.00]", "Tip", "[2.50]", "Change", "[1.50]"));
        device.menu("Pay");
        assertTrue(sent("MEDIA").contains("\"AmountPayed\":25.0,"));
        assertTrue(sent("MEDIA").contains("\"TipAmount\":2.5,"));
        assertTrue(inOrder(device.texts(), "Cash", "25.00", "Change", "[1.50]"));
    }

    /** A split part is paid in parts: only its own amount is due, and the rest stays on the table. */
    @Test
    public void splitPartIsPaidInParts() {
        Device device = openTable5();
        device.menu("Functions");
        device.tap("Split guest check");
        device.tap("0");
        device.tap("More");
        device.scrollTo("Partial payment");
        device.tap("Partial payment");
        assertTrue(inOrder(device.texts(), "Split payment", "Amount to pay", "[2.50]"));
        device.focus("paymentValueIn");
        device.type("paymentValueIn", "2.00");
        device.menu("Pay");
        assertTrue(inOrder(device.texts(), "Left to pay", "[0.50]", "Partial payment", "Cash", "2.00"));
        device.select("selectMedias", "Card");
        device.menu("Pay");
        assertTrue(sent("MEDIA").contains("\"Separate\":1,"));
        assertTrue(sent("MEDIA").contains("\"AmountPayed\":0.5,"));

        device.back();
        device.back();
        assertTrue(inOrder(device.texts(), "1", "Water", "2.50", "1", "Schnitzel", "14.50", "Extra sauce", "1.50", "18.50"));
    }

    /** Connects to the register, signs operator 1 in and opens table 5. */
    private Device openTable5() {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Full version");
        device.type("ip_edittext", "127.0.0.1");
        device.type("port_edittext", String.valueOf(port));
        device.openDrawer();
        device.tap("Connection");
        device.tap("connectionButton");
        device.openDrawer();
        device.tap("Waiter");
        device.type("editWaiter", "1");
        device.type("editPin", "1");
        device.tap("confirm");
        device.tap("Bar");
        device.openDrawer();
        device.tap("Tables");
        device.tap("5");
        return device;
    }

    /** The last message of this class the register received, or "" for none. */
    private String sent(String msgClass) {
        List<String> log = register.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains("\"msgClass\":\"" + msgClass + "\"")) {
                return log.get(i);
            }
        }
        return "";
    }

    /** True when the texts hold these entries one after another. */
    private static boolean inOrder(List<String> texts, String... entries) {
        for (int i = 0; i + entries.length <= texts.size(); i++) {
            if (texts.subList(i, i + entries.length).equals(Arrays.asList(entries))) {
                return true;
            }
        }
        return false;
    }
}
