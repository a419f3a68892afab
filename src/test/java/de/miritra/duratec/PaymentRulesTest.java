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
        Device device = Waiter.openTable(port, "5");
        device.tap("Cash");
        device.type("paymentValueIn", "20.00");
        device.menu("Pay");
        assertEquals("Wrong payment amount.", device.toasts().get(device.toasts().size() - 1));
        assertEquals("", Waiter.sent(register, "MEDIA"));

        device.type("tipIn", "3.00");
        assertTrue(Waiter.inOrder(device.texts(), "Given", "[24.00]", "Tip", "[3.00]", "Change", "[0.00]"));
        device.type("cashBackIn", "12.00");
        assertTrue(Waiter.inOrder(device.texts(), "Given", "[24.00]", "Tip", "[0.00]", "Change", "[3.00]"));
        device.menu("Pay");
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"AmountPayed\":24.0,"));
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"TipAmount\":0.0,"));
    }

    /**
     * Partial payment: nothing entered is refused; cash above the total becomes tip, and typed
     * change takes from it; the change the register hands back is shown.
     */
    @Test
    public void partialPaymentOverTheTotalSplitsIntoTipAndChange() {
        Device device = Waiter.openTable(port, "5");
        device.menu("Functions");
        device.scrollTo("Partial payment");
        device.tap("Partial payment");
        device.menu("Pay");
        assertEquals(Arrays.asList("Error 5000", "Invalid partial payment amount.", "OK"), device.texts());
        device.tap("OK");
        assertEquals("", Waiter.sent(register, "MEDIA"));

        device.type("paymentValueIn", "25.00");
        assertTrue(Waiter.inOrder(device.texts(), "Payment", "[25.00]", "Tip", "[4.00]", "Change", "[0.00]"));
        device.type("cashBackIn", "1.50");
        assertTrue(Waiter.inOrder(device.texts(), "Payment", "[25.00]", "Tip", "[2.50]", "Change", "[1.50]"));
        device.menu("Pay");
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"AmountPayed\":25.0,"));
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"TipAmount\":2.5,"));
        assertTrue(Waiter.inOrder(device.texts(), "Cash", "25.00", "Change", "[1.50]"));
    }

    /** A split part is paid in parts: only its own amount is due, and the rest stays on the table. */
    @Test
    public void splitPartIsPaidInParts() {
        Device device = Waiter.openTable(port, "5");
        device.menu("Functions");
        device.tap("Split guest check");
        device.tap("0");
        device.tap("More");
        device.scrollTo("Partial payment");
        device.tap("Partial payment");
        assertTrue(Waiter.inOrder(device.texts(), "Split payment", "Amount to pay", "[2.50]"));
        device.type("paymentValueIn", "2.00");
        device.menu("Pay");
        assertTrue(Waiter.inOrder(device.texts(), "Left to pay", "[0.50]", "Partial payment", "Cash", "2.00"));
        device.select("selectMedias", "Card");
        device.menu("Pay");
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"Separate\":1,"));
        assertTrue(Waiter.sent(register, "MEDIA").contains("\"AmountPayed\":0.5,"));

        device.back();
        device.back();
        assertTrue(Waiter.inOrder(device.texts(), "1", "Water", "2.50", "1", "Schnitzel", "14.50", "Extra sauce", "1.50", "18.50"));
    }
}
