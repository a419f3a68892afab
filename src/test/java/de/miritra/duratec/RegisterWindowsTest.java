/*
 * Exercises invoice printing, meal documentation, barcode scans and the windows the register
 * pushes to the app, against a RegisterStandIn server on a free port. Most checks read logged
 * frames back by message class through logged. Pushed windows and their replies happen on other
 * threads, so waitFor polls the screen with settle and answer polls the log, each for up to five
 * seconds. The h2400dp qualifier makes the screen tall enough to lay out the whole functions list.
 * The last two tests call message and helper classes directly, with no server traffic.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.miritra.duratec.entity.MealDocumentation;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.msgclass.MCBase;
import de.miritra.duratec.entity.msgclass.MCScanDataReply;
import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;
import de.miritra.duratec.ui.activity.BarCodeScannerZxingActivity;
import de.miritra.duratec.ui.activity.FunctionsActivity;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

/**
 * Invoice printer, meal documentation, barcode scan and the windows pushed by the register.
 * A tall screen shows the whole functions list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RegisterWindowsTest {

    private RegisterStandIn register;
    private int port;

    @Before
    public void startRegister() throws Exception {
        register = new RegisterStandIn(new File("stubs/register/register-data.json"));
        // Port 0 lets the operating system pick a free port, and start returns it.
        port = register.start(0);
    }

    @After
    public void stopRegister() {
        register.stop();
    }

    @Test
    public void paidTableInvoiceIsPrintedOnTheChosenPrinter() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        device.scrollTo("Card");
        device.tap("Card");
        device.tap("OK");
        device.back();
        assertEquals("Tables", device.title());
        // After a card payment in full, table 5's 21.00 must be gone from the table list.
        assertFalse(device.screenTexts().contains("21.00"));
        // The menu must hold exactly these three entries, in this order.
        assertEquals(List.of("Print invoice", "Print invoice", "Hospitality receipt"), device.menuItems());

        device.menu("action_print_invoice");
        assertTrue(device.top() instanceof PrinterForInvoiceActivity);
        assertTrue(device.screenTexts().containsAll(List.of("Bar", "Kitchen")));
        device.tap("Kitchen");
        device.menu("action_print_invoice_with_hospitality");
        device.tap("Bar");

        assertEquals("Tables", device.title());
        // Two invoice prints are expected: Kitchen as profile 2 without hospitality, then Bar as
        // profile 1 with it.
        List<String> prints = logged("PRINTDIGITALINVOICE");
        assertEquals(2, prints.size());
        // The frame passed as the assertion message is shown if the check fails.
        assertTrue(prints.get(0), prints.get(0).contains("\"InvoiceId\":\"1001\",\"PrtProfile\":2,\"WithHospitality\":false"));
        assertTrue(prints.get(1), prints.get(1).contains("\"InvoiceId\":\"1001\",\"PrtProfile\":1,\"WithHospitality\":true"));
    }

    @Test
    public void longPressOnThePayButtonPaysToTheChosenPrinter() throws Exception {
        Device device = Waiter.openTable(port, "5");
        // A long tap asks for a printer first; the cash payment, MediaNo 1, then goes to Kitchen
        // as profile 2.
        device.longTap("financeButton");
        device.tap("Kitchen");
        assertEquals("Cash", device.title());
        device.menu("financeButton");

        assertTrue(device.menuItems().contains("Digital receipt"));
        String payment = logged("MEDIA").get(0);
        assertTrue(payment, payment.contains("\"MediaNo\":1") && payment.contains("\"PrtProfile\":2"));
    }

    @Test
    public void longPressOnAFunctionsPaymentPaysToTheChosenPrinter() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        // Long-tapping a payment in the functions list also asks for a printer; the card payment,
        // MediaNo 2, goes to Kitchen as profile 2.
        device.longTap("Card");
        device.tap("Kitchen");

        assertTrue(device.menuItems().contains("Digital receipt"));
        String payment = logged("MEDIA").get(0);
        assertTrue(payment, payment.contains("\"MediaNo\":2") && payment.contains("\"PrtProfile\":2"));
    }

    @Test
    public void cardPaymentAtTheLimitAsksForTheMealDocumentationFirst() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.tap("Beverages");
        device.tap("Beer & wine");
        // Tapping the 5.50 article with factor 6 books 33.00, which lifts table 5 from 21.00 to
        // 54.00.
        device.tap("5.50");
        device.type("editFactor", "6");
        device.tap("OK");
        device.back();
        device.tap("Receipt");
        assertTrue(device.screenTexts().contains("54.00"));
        device.menu("action_functions");
        device.scrollTo("Card");
        device.tap("Card");
        device.tap("OK");

        // At this total, the card payment opens meal documentation before anything is paid.
        assertEquals("Meal documentation", device.title());
        // The three fields start empty, shown as "[]".
        assertEquals(List.of("Meal documentation", "OK", "Host", "[]", "Guests", "[]", "Occasion", "[]"), device.screenTexts());
        fill(device, "Host", "Anna Weber");
        fill(device, "Guests", "4");
        device.menu("confirm");

        assertTrue(device.menuItems().contains("Digital receipt"));
        String payment = logged("MEDIA").get(0);
        // Customer holds the three fields in order; the untouched Occasion field goes as "".
        assertTrue(payment, payment.contains("\"MediaNo\":2") && payment.contains("\"Customer\":[\"Anna Weber\",\"4\",\"\"]"));
    }

    @Test
    public void mealDocumentationIsKeptForTheTable() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        device.scrollTo("Meal documentation");
        device.tap("Meal documentation");
        fill(device, "Occasion", "Contract");
        device.menu("confirm");
        // Confirming returns to the functions screen and pays nothing.
        assertTrue(device.top() instanceof FunctionsActivity);

        device.tap("Meal documentation");
        // Reopening shows the saved Occasion for table 5.
        assertEquals(List.of("Meal documentation", "OK", "Host", "[]", "Guests", "[]", "Occasion", "[Contract]"), device.screenTexts());
    }

    @Test
    public void scannedCodesGoToTheRegister() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        device.scrollTo("Barcode scanner");
        device.tap("Barcode scanner");
        assertTrue(device.top() instanceof BarCodeScannerZxingActivity);
        assertEquals("Barcode scanner", device.title());

        device.scan("4009876543210");
        assertTrue(device.top() instanceof FunctionsActivity);
        // A code the register accepts is shown as a toast.
        assertTrue(device.toasts().contains("4009876543210"));

        device.tap("Barcode scanner");
        device.scan("123");
        // An unknown code ends in an Error 502 dialog, and the app stays on the functions screen.
        assertEquals(List.of("Error 502", "Unknown code 123", "OK"), device.texts());
        device.tap("OK");
        assertTrue(device.top() instanceof FunctionsActivity);
        List<String> scans = logged("SCANDATA");
        // Both codes reach the register in scan order.
        assertTrue(scans.get(0).contains("\"ScanData\":\"4009876543210\"") && scans.get(1).contains("\"ScanData\":\"123\""));
    }

    @Test
    public void windowsPushedByTheRegisterAreShownAndAnswered() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        runTask(device, "Info");
        // waitFor does not fail on timeout, so the assertion after it is what reports a window
        // that never came.
        waitFor(device, () -> device.toasts().contains("Table 5, total 21.00"));
        assertTrue(device.toasts().contains("Table 5, total 21.00"));

        runTask(device, "Confirm");
        waitFor(device, () -> device.topDialog() != null);
        assertEquals(List.of("Information", "Print an interim bill? Table 5, total 21.00", "No", "Yes"), device.texts());
        device.tap("Yes");

        runTask(device, "Voucher");
        waitFor(device, () -> device.topDialog() != null);
        assertTrue(device.texts().contains("Voucher number for Table 5, total 21.00"));
        device.type("input_field_script", "4711");
        device.tap("confirm_button");

        runTask(device, "Choose printer");
        waitFor(device, () -> device.screenTexts().contains("Printer"));
        assertEquals(List.of("Duratec", "Printer", "Bar", "Kitchen"), device.screenTexts());
        device.tap("Kitchen");

        runTask(device, "Guest form");
        waitFor(device, () -> device.screenTexts().contains("Guest"));
        assertTrue(device.screenTexts().containsAll(List.of("Name", "Guests", "Newsletter")));
        device.type("inputFormField", "Miller");
        device.tap("inputCheckField");
        device.menu("home");

        assertTrue(device.top() instanceof FunctionsActivity);
        // Each reply is checked only after all windows are handled; answer waits until the
        // register has logged it.
        assertEquals("{\"Confirm\":true,\"msgClass\":\"CONFIRMWINDOWReply\"}", answer("CONFIRMWINDOWReply"));
        assertEquals("{\"Abort\":false,\"InputValue\":\"4711\",\"msgClass\":\"INPUTWINDOWReply\"}", answer("INPUTWINDOWReply"));
        // SelectedID 2 is Kitchen, the second printer offered.
        assertEquals("{\"SelectedID\":2,\"msgClass\":\"SELECTIONWINDOWReply\"}", answer("SELECTIONWINDOWReply"));
        // Form fields are answered by their InputId; the name goes as field 1 and the ticked check
        // box as field 3 with true.
        assertTrue(answer("FORMWINDOWReply").contains("{\"InputId\":\"1\",\"InputValue\":\"Miller\"}"));
        assertTrue(answer("FORMWINDOWReply").contains("{\"InputId\":\"3\",\"InputValue\":true}"));
    }

    @Test
    public void windowsLeftWithoutAnAnswerAreAnsweredAsCancelled() throws Exception {
        Device device = Waiter.openTable(port, "5");
        device.menu("action_functions");
        runTask(device, "Confirm");
        waitFor(device, () -> device.topDialog() != null);
        // Each window is left without a positive answer. No gives Confirm false, back on the
        // printer list gives SelectedID 0, and back on the form gives Abort with no fields.
        device.tap("No");
        runTask(device, "Choose printer");
        waitFor(device, () -> device.screenTexts().contains("Printer"));
        device.back();
        runTask(device, "Guest form");
        waitFor(device, () -> device.screenTexts().contains("Guest"));
        device.back();

        assertTrue(device.top() instanceof FunctionsActivity);
        assertEquals("{\"Confirm\":false,\"msgClass\":\"CONFIRMWINDOWReply\"}", answer("CONFIRMWINDOWReply"));
        assertEquals("{\"SelectedID\":0,\"msgClass\":\"SELECTIONWINDOWReply\"}", answer("SELECTIONWINDOWReply"));
        assertEquals("{\"Fields\":[],\"Abort\":true,\"msgClass\":\"FORMWINDOWReply\"}", answer("FORMWINDOWReply"));
    }

    @Test
    public void devicePrintWindowPrintsTheRegisterText() throws Exception {
        // the device's print service prints to the console
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The original System.out is restored in finally, so later tests print normally even after
        // a failed assertion.
        PrintStream out = System.out;
        // Autoflush makes printed text visible in the buffer as soon as it is written.
        System.setOut(new PrintStream(console, true));
        try {
            Device device = Waiter.openTable(port, "5");
            device.menu("action_functions");
            runTask(device, "Print on device");
            waitFor(device, () -> console.toString().contains("printed: "));
            assertTrue(device.top() instanceof FunctionsActivity);
        } finally {
            System.setOut(out);
        }

        // The register's text reaches the console wrapped in pre tags, one booked line per row.
        assertTrue(console.toString(), console.toString().contains("<pre>Table 5, total 21.00\n2 x Water 5.00\n1 x Schnitzel 16.00\n</pre>"));
        assertEquals("{\"PrintingSuccessful\":true,\"msgClass\":\"DEVICEPRINTERREPLY\"}", answer("DEVICEPRINTERREPLY"));
    }

    @Test
    public void scanReplyTellsWhetherTheRegisterUsedTheCode() {
        MCScanDataReply consumed = (MCScanDataReply) MCBase.fromJson(
                "{\"msgClass\":\"SCANDATAreply\",\"ErrorCode\":0,\"ErrorText\":\"\",\"IsConsumed\":1}", MCScanDataReply.class);
        MCScanDataReply unused = (MCScanDataReply) MCBase.fromJson(
                "{\"msgClass\":\"SCANDATAreply\",\"ErrorCode\":0,\"ErrorText\":\"\",\"IsConsumed\":0}", MCScanDataReply.class);
        MCScanDataReply refused = (MCScanDataReply) MCBase.fromJson(
                "{\"msgClass\":\"SCANDATAreply\",\"ErrorCode\":7,\"ErrorText\":\"Blocked\",\"IsConsumed\":1}", MCScanDataReply.class);

        assertEquals(0, consumed.getErrCode());
        // ErrorCode 0 with IsConsumed 0 is turned into error 502 with a null text, which matches
        // the "Error 502" dialog for an unused code.
        assertEquals(502, unused.getErrCode());
        assertNull(unused.getErrText());
        // A nonzero ErrorCode from the register is kept as given, whatever IsConsumed says.
        assertEquals(7, refused.getErrCode());
        assertEquals("Blocked", refused.getErrText());
    }

    @Test
    public void mealDocumentationFollowsTheCustomerTableAndTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        // Each entry holds a name and an optional trailing length: "Company Name 30" gives the
        // name "Company Name" and length 30, while "Note", with no number, is expected to give an
        // empty name.
        MealDocumentationHelper.initCustomerTable(context, new String[]{"Company Name 30", "Guests 3", "Note"});
        assertEquals(3, MealDocumentationHelper.getCustomerTableSize());
        assertEquals("Company Name", MealDocumentationHelper.getCustomerFieldName(0));
        assertEquals(30, MealDocumentationHelper.getCustomerFieldLength(0));
        assertEquals("", MealDocumentationHelper.getCustomerFieldName(2));

        // Table 5 is stored as the selected table that the helper works on.
        preferences.saveSelectedGCNo(5L);
        MediaStatus card = new MediaStatus(2, "Card", "50.00");
        // Before anything is saved for table 5, the helper is expected not to open the screen for
        // a 50.00 card payment; after a field is saved, it is.
        assertFalse(new MealDocumentationHelper(context).showMealDocumentationActivity(card, false));
        MealDocumentation documentation = new MealDocumentationHelper(context).getMealDocumentation(5L);
        documentation.setAddressLine(1, "4");
        new MealDocumentationHelper(context).saveMealDocumentation(documentation);
        assertEquals("4", new MealDocumentationHelper(context).getMealDocumentation(5L).getAddressLine(1));
        // Documentation is kept per table number, so table 12 is still empty.
        assertTrue(new MealDocumentationHelper(context).getMealDocumentation(12L).isEmpty());
        assertTrue(new MealDocumentationHelper(context).showMealDocumentationActivity(card, false));
        // A cash payment with a null amount is expected not to open the screen.
        assertFalse(new MealDocumentationHelper(context).showMealDocumentationActivity(new MediaStatus(1, "Cash", null), false));

        // Reinitialising with a changed table ("Guests 3" becomes "Guests 4") makes the saved
        // documentation for table 5 read as empty.
        MealDocumentationHelper.initCustomerTable(context, new String[]{"Company Name 30", "Guests 4", "Note"});
        assertTrue(new MealDocumentationHelper(context).getMealDocumentation(5L).isEmpty());
    }

    /** Runs a script task of the functions screen. */
    private static void runTask(Device device, String name) {
        device.scrollTo(name);
        device.tap(name);
    }

    /** The register pushes its window a little after the SCRIPTTASK reply, from another thread. */
    private static void waitFor(Device device, BooleanSupplier seen) throws InterruptedException {
        // Five seconds from now is the deadline for the window to appear.
        long end = System.currentTimeMillis() + 5000;
        while (!seen.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Each pass runs settle, so work posted to the main thread can show the window.
            device.settle();
        }
    }

    private List<String> logged(String msgClass) {
        List<String> found = new ArrayList<>();
        for (String message : register.log()) {
            // Matching by substring finds the class key wherever it sits in the frame.
            if (message.contains("\"msgClass\":\"" + msgClass + "\"")) {
                found.add(message);
            }
        }
        return found;
    }

    /** The app's answer to a pushed window, which the register logs once it has read it. */
    private String answer(String msgClass) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // This loop polls only the register log, without settle, because the reply is sent off the
        // main thread.
        while (logged(msgClass).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // If nothing was logged in time, get(0) throws IndexOutOfBoundsException and fails the
        // test.
        return logged(msgClass).get(0);
    }

    /** Types into the field under this label (the meal documentation fields have no hint). */
    private static void fill(Device device, String label, String text) {
        ArrayList<View> labels = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label; the first match is
        // taken.
        device.top().getWindow().getDecorView().findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT);
        View shown = labels.get(0);
        ViewGroup column = (ViewGroup) shown.getParent();
        ((EditText) column.getChildAt(column.indexOfChild(shown) + 1)).setText(text);
        device.settle();
    }
}
