/*
 * Drives the app on a Robolectric Device against a RegisterStandIn server on a free local port,
 * then checks both the screen and the JSON frames the server logged. Before each test, the
 * register data is copied to a fresh temporary file and the server is started on it. After each
 * test, the server is stopped and the copy deleted. Because of the copy, a test that rewrites the
 * data leaves the stub file unchanged. Helpers open a table through the drawer, reduce logged
 * frames to their message class, count receipt rows above the separator, and send a raw frame as a
 * second client.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

/** The register jobs run as a waiter runs them, against the register stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    /**
     * The per-test copy of the register data that the server reads; reloadMasterData writes into
     * it, and stopRegister deletes it.
     */
    private File data;
    private RegisterStandIn register;
    private int port;

    @Before
    public void startRegister() throws Exception {
        data = File.createTempFile("register-data", ".json");
        // Working on a copy means the "Cola zero" rename in reloadMasterData never reaches the
        // shared stub file that the other test classes read.
        Files.copy(new File("stubs/register/register-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        register = new RegisterStandIn(data);
        // Port 0 lets the operating system pick a free port; start returns that port, which every
        // Waiter call and send then uses.
        port = register.start(0);
    }

    @After
    public void stopRegister() {
        // Stopping the server frees the port; the boolean result of delete is not checked.
        register.stop();
        data.delete();
    }

    /** Connect loads the register's articles; disconnect closes the table, signs out, disconnects. */
    @Test
    public void connectAndDisconnectWithOpenTable() {
        Device device = Waiter.signIn(port);
        openTable(device, "12");
        device.tap("Beverages");
        device.tap("Soft drinks");
        assertTrue(device.texts().contains("Orange juice"));
        device.tap("Cola");
        device.back();
        device.back();
        device.openDrawer();
        device.tap("Connection");
        device.tap("Disconnect");

        List<String> log = register.log();
        // Only the last three logged frames are compared, so the connect, sign-in and article
        // frames before them do not matter, but these three must come in exactly this order.
        assertEquals(List.of("CLOSEGC", "SIGNOUT", "DISCONNECT"), classes(log.subList(log.size() - 3, log.size())));
        // The "a":2 pair is looked for only in the frame third from the end, the CLOSEGC one, so a
        // match in any other frame does not count.
        assertTrue(log.get(log.size() - 3).contains("\"a\":2"));
        assertTrue(device.texts().contains("Connect"));
        device.openDrawer();
        // After disconnecting, the drawer is expected to have no Waiter entry, so tapping it must
        // fail with an AssertionError.
        assertThrows(AssertionError.class, () -> device.tap("Waiter"));
    }

    /** The reset button drops the connection without asking the register. */
    @Test
    public void resetButton() {
        Device device = Waiter.connect(port);
        device.tap("resetButton");
        device.tap("OK");

        assertTrue(device.texts().contains("Connect"));
        // The whole log must be just the two frames of connecting, which shows that the reset sent
        // nothing to the register.
        assertEquals(List.of("CONNECT", "GETMASTERDATA"), classes(register.log()));
    }

    /** A port where nothing listens shows the connection error. */
    @Test
    public void connectWhereNothingListens() throws Exception {
        int free;
        // Binding to port 0 and closing the socket at once yields a port that was free a moment
        // ago and now has no listener, so the connect attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        Device device = Waiter.connect(free);

        // The dialog's title, message and button must be the only visible texts.
        assertEquals(List.of("Error 904", "No connection to the register.", "OK"), device.texts());
        device.tap("OK");
        assertTrue(device.texts().contains("Connect"));
    }

    /** A wrong PIN shows the register's error text; the right one signs operator 1 in. */
    @Test
    public void signInWithWrongAndRightPin() {
        Device device = Waiter.connect(port);
        device.openDrawer();
        device.tap("Waiter");
        device.type("editWaiter", "1");
        device.type("editPin", "2");
        device.tap("confirm");
        assertEquals(List.of("Error 11", "Wrong PIN", "OK"), device.texts());
        device.tap("OK");
        device.type("editWaiter", "1");
        device.type("editPin", "1");
        device.tap("confirm");

        device.openDrawer();
        device.tap("Tables");
        // Reaching the Tables screen after the second attempt shows that operator 1 with PIN 1 was
        // accepted.
        assertEquals("Tables", device.title());
    }

    /** Reload data shows the article name changed in the register's data. */
    @Test
    public void reloadMasterData() throws Exception {
        Device device = Waiter.connect(port);
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Replacing the quoted "\"Cola\"" renames only the exact JSON string Cola; register.reload
        // then makes the server reread the file before the app asks again.
        Files.write(data.toPath(), json.replace("\"Cola\"", "\"Cola zero\"").getBytes(StandardCharsets.UTF_8));
        register.reload();
        device.openDrawer();
        device.tap("Reload data");
        Waiter.signIn(device);
        openTable(device, "12");
        device.tap("Beverages");
        device.tap("Soft drinks");

        assertTrue(device.texts().contains("Cola zero"));
        // contains compares whole texts, so "Cola zero" does not count as "Cola"; the old name
        // must be gone entirely.
        assertFalse(device.texts().contains("Cola"));
    }

    /** After sign in the app offers the register's printers; the chosen one stays chosen. */
    @Test
    public void choosePrinter() {
        Device device = Waiter.connect(port);
        device.openDrawer();
        device.tap("Waiter");
        device.type("editWaiter", "1");
        device.type("editPin", "1");
        device.tap("confirm");
        // subList(1, 3) skips the first screen text and takes the next two, which must be the
        // register's printers in this order.
        assertEquals(List.of("Bar", "Kitchen"), device.screenTexts().subList(1, 3));
        device.tap("Kitchen");
        device.openDrawer();
        device.tap("Tables");
        device.openDrawer();
        device.tap("Printer");

        ListView list = device.top().findViewById(R.id.printerList);
        // After leaving the printer screen and reopening it, the checked row must still hold
        // "Kitchen".
        assertEquals("Kitchen", list.getItemAtPosition(list.getCheckedItemPosition()));
    }

    /** The register's open tables, pull to refresh, open one, add one, direct sale. */
    @Test
    public void tableList() throws Exception {
        Device device = Waiter.signIn(port);
        device.openDrawer();
        device.tap("Tables");
        // The table list shows table numbers next to their totals: table 5 at 21.00 and table 12
        // at 4.20.
        assertTrue(device.texts().containsAll(List.of("5", "21.00", "12", "4.20")));
        // A second client with AppID "other" closes one more line onto table 5, so only a refresh
        // can bring its new total to the screen: 21.00 becomes 23.50.
        send("{\"msgClass\":\"CLOSEGC\",\"GCNo\":5,\"AppID\":\"other\",\"Receipt\":[{\"t\":\"P\",\"a\":1,\"b\":\"1\"}]}");
        SwipeRefreshLayout swipe = device.top().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // settle lets the refresh's work finish before the texts are read.
        device.settle();
        assertTrue(device.texts().contains("23.50"));

        device.tap("12");
        assertEquals("Table 12", device.title());
        device.back();
        device.tap("addGuestcheck");
        device.type("selectTableNumber", "33");
        device.type("selectGuestNumber", "2");
        device.tap("OK");
        assertEquals("Table 33", device.title());
        device.back();
        // Table 33 was opened and left without any bookings, yet it must still appear in the list.
        assertTrue(device.texts().contains("33"));
        device.tap("Direct sale");
        assertEquals("Direct sale", device.title());
    }

    /**
     * The register's own tabs and favourites book articles, which are closed onto
     * the table and come back as its lines.
     */
    @Test
    public void bookCloseAndReopen() {
        Device device = Waiter.signIn(port);
        openTable(device, "12");
        // inOrder checks the relative order of the receipt tab, the favourites tab and the
        // register's article groups.
        assertTrue(Waiter.inOrder(device.screenTexts(), "Receipt", "Favourites", "Beverages", "Meals"));
        device.tap("Favourites");
        device.tap("Coffee");
        device.tap("Beverages");
        device.tap("Soft drinks");
        device.tap("Cola");
        device.tap("Cola");
        device.tap("Orange juice");
        device.back();
        device.tap("Receipt");
        // Two taps on Cola give quantity 2 at 6.00. The total is 16.20: 4.20 for the Beer already
        // on table 12, plus 6.00, plus 3.20, which leaves 2.80 for Coffee.
        assertTrue(device.texts().containsAll(List.of("2", "Cola", "6.00", "Orange juice", "3.20", "16.20")));
        // Before closing, only the table's existing Beer line sits above the separator.
        assertEquals(1, linesAboveTheNewOnes(device));
        device.tap("Close table");

        assertEquals("Tables", device.title());
        List<String> texts = device.texts();
        // In the table list the total is the text right after the table number.
        assertEquals("16.20", texts.get(texts.indexOf("12") + 1));
        device.tap("12");
        assertTrue(device.texts().containsAll(List.of("Beer", "Coffee", "Cola", "6.00", "Orange juice", "16.20")));
        // After reopening, Beer, Coffee, Cola and Orange juice are all old lines; the two Colas
        // form one line, so four rows sit above the separator.
        assertEquals(4, linesAboveTheNewOnes(device));
    }

    /** Paying in full closes the table and shows the register's digital receipt as QR code. */
    @Test
    public void payInFull() {
        Device device = Waiter.signIn(port);
        openTable(device, "12");
        device.tap("Cash");
        device.menu("Pay");

        View qr = device.top().findViewById(R.id.qrCodeLayout);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR view must hold a BitmapDrawable with a real bitmap, which shows that a code was
        // drawn and not just an empty view.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.digitalBonQRCodeURL)).getDrawable()).getBitmap());
        // The digital receipt address from the register is also expected to be stored in shared
        // preferences.
        assertEquals("http://127.0.0.1/bon/1001", new SharedPreferencesManager(device.top()).loadDigitalBonUrl());
        device.back();
        assertEquals("Tables", device.title());
        // A table paid in full must no longer be listed.
        assertFalse(device.texts().contains("12"));
    }

    private static void openTable(Device device, String table) {
        device.openDrawer();
        device.tap("Tables");
        device.tap(table);
    }

    /** The receipt shows the old lines above a separator line and the new ones below it. */
    private static int linesAboveTheNewOnes(Device device) {
        RecyclerView list = device.top().findViewById(R.id.receiptList);
        // The separator's adapter position equals the number of rows above it; for example, one
        // old line puts it at position 1.
        return list.getChildAdapterPosition(list.findViewById(R.id.separate_header));
    }

    private static List<String> classes(List<String> messages) {
        List<String> classes = new ArrayList<>();
        for (String message : messages) {
            // The regex keeps only the uppercase msgClass value; a frame without that key is
            // returned whole, because replaceAll leaves input without a match unchanged.
            classes.add(message.replaceAll(".*\"msgClass\":\"([A-Z]+)\".*", "$1"));
        }
        return classes;
    }

    /** Another device's request to the register (one length-prefixed frame; the reply is not read). */
    private void send(String json) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            int n = body.length;
            OutputStream out = socket.getOutputStream();
            // The frame header is the body length as four bytes, low byte first; a 300-byte body
            // gives 0x2C, 0x01, 0, 0.
            out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            out.write(body);
            out.flush();
            // Reading one byte blocks until the register answers or closes the socket, so the
            // booking is done before the test refreshes.
            socket.getInputStream().read();
        }
    }
}
