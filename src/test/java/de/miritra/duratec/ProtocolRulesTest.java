/*
 * Each test that touches the database works on a fresh one. It hands hand-written register JSON to
 * message classes or to MCGetMasterData.saveMasterData, then reads back what the database and
 * preferences hold. Framing is checked by building length-prefixed frames with frame() and passing
 * them to TCPCommunicator's private analyseData through reflection. The brand gate runs
 * RegisterStandIn on a copy of its data file with the brand changed, then connects a Device to it.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.msgclass.MCBookPlusReply;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCGetMasterData;
import de.miritra.duratec.entity.msgclass.MCOpenGCReply;
import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.TCPCommunicator;

/**
 * The protocol rules the register jobs rest on: framing, the brand gate, error replies, the
 * sign-out chain and BOOKPLUS lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /**
     * One article, Water number 1 at 2.50, which WATER books and SELWIN lists in drawer 1.
     */
    private static final String PLUS = "{\"msgClass\":\"PLUS\",\"ErrCode\":0,\"MD_PLUs\":[{\"No\":1,\"Name\":\"Water\","
            + "\"Price1\":\"2.50\",\"PriceType\":0,\"Cond\":0,\"Modifier\":\"\",\"Menu\":0,\"SelWin\":[],\"Price\":[\"2.50\"]}]}";
    private static final String SELWIN = "{\"msgClass\":\"SELWIN\",\"ErrCode\":0,\"MD_SelWin\":[{\"Number\":1,\"Name\":\"Drinks\",\"PLUs\":[\"1\"]}]}";
    private static final String WATER = "{\"Type\":\"P\",\"No\":1,\"Factor\":\"1\",\"Price\":\"2.50\"}";

    /** Several frames in one reply are split into messages (padding skipped) and stored as master data. */
    @Test
    public void masterDataFramesInOneReply() throws Exception {
        Context context = freshContext();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(frame(PLUS));
        // The whitespace around the second message lies inside its frame, and the assert below
        // expects it trimmed away.
        reply.write(frame(" " + SELWIN + "\n"));
        // Four zero bytes after the frames form a length header of 0, which must add no message.
        reply.write(new byte[4]);

        List<String> messages = analyse(reply.toByteArray());
        assertEquals(List.of(PLUS, SELWIN), messages);
        // The split messages go straight into the master data store, and the PLU lookup shows the
        // first frame was parsed whole.
        new MCGetMasterData(context).saveMasterData(new ArrayList<>(messages));
        assertEquals("Water", new DbPlu(context).getOne(1L).getName());

        try {
            analyse(frame("ERROR"));
            fail("a frame that is no JSON object must be refused");
        } catch (RuntimeException e) {
            // The reflective call wraps the failure, so the test checks the cause, which must be
            // an InvalidKeyException.
            assertTrue(e.getCause() instanceof InvalidKeyException);
        }
    }

    /** A register of another brand is refused with error 900 and the app resets; no master data is asked for. */
    @Test
    public void wrongBrandIsRefused() throws Exception {
        File data = File.createTempFile("register-data", ".json");
        String json = new String(Files.readAllBytes(new File("stubs/register/register-data.json").toPath()), StandardCharsets.UTF_8);
        // The replace needs the exact text "Brand": 2 with one space. If the data file is
        // formatted otherwise, nothing changes and the brand stays as it was.
        Files.write(data.toPath(), json.replace("\"Brand\": 2", "\"Brand\": 1").getBytes(StandardCharsets.UTF_8));
        RegisterStandIn register = new RegisterStandIn(data);
        // Port 0 lets start pick a free port and return it.
        int port = register.start(0);
        try {
            Device device = Waiter.connect(port);

            assertEquals(List.of("Error 900", "This app does not fit the register.", "OK"), device.texts());
            device.tap("OK");
            assertTrue(device.texts().contains("Connect"));
            // A single logged request means the app stopped after the brand check and asked for no
            // master data.
            assertEquals(1, register.log().size());
            Utilities utilities = new Utilities(device.top());
            assertFalse(utilities.checkForCorrectBrand(0));
            assertTrue(utilities.checkForCorrectBrand(2));
        } finally {
            register.stop();
            data.delete();
        }
    }

    /** An OPENGC reply with ErrText leaves the table inactive; CLOSEGC 119 drops it, another error keeps it. */
    @Test
    public void errorRepliesLeaveTheTableInactive() {
        Context context = freshContext();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);

        new MCOpenGCReply(context).setJsonString("{\"msgClass\":\"OPENGCreply\",\"ErrCode\":3,\"ErrText\":\"Table in use\"}");
        assertFalse(preferences.loadIsTableActive());
        // The order matters: the table is opened successfully first, so the CLOSEGC replies below
        // have an active table and a stored line to keep or drop.
        new MCOpenGCReply(context).setJsonString("{\"msgClass\":\"OPENGCreply\",\"ErrCode\":0,\"PLUs\":[],\"Total\":\"0.00\"}");
        assertTrue(preferences.loadIsTableActive());

        // One receipt line is inserted directly, so the line count shows whether a CLOSEGC reply
        // clears the receipt.
        new DbReceipt(context).insert(new Gson().fromJson(WATER, Receipt.class));
        new MCCloseGCReply(context).setJsonString("{\"msgClass\":\"CLOSEGCreply\",\"ErrCode\":2,\"ErrText\":\"Busy\"}");
        assertTrue(preferences.loadIsTableActive());
        assertEquals(1, new DbReceipt(context).getAll().size());
        new MCCloseGCReply(context).setJsonString("{\"msgClass\":\"CLOSEGCreply\",\"ErrCode\":119,\"ErrText\":\"Closed elsewhere\"}");
        assertFalse(preferences.loadIsTableActive());
        assertTrue(new DbReceipt(context).getAll().isEmpty());
    }

    /**
     * BOOKPLUS lines are stored only from a reply without error. (The disconnect chain signing
     * out is checked by RegisterFlowTest.connectAndDisconnectWithOpenTable.)
     */
    @Test
    public void bookPlusLinesOnlyFromAnErrorFreeReply() {
        Context context = freshContext();
        // PLU 1 is stored first so the reply's line refers to a known article; after that, only
        // ErrCode differs between the two replies.
        new MCGetMasterData(context).saveMasterData(new ArrayList<>(List.of(PLUS)));

        new MCBookPlusReply(context).setJsonString("{\"msgClass\":\"BOOKPLUSreply\",\"ErrCode\":-1,\"Total\":\"2.50\",\"PLUs\":[" + WATER + "]}");
        assertTrue(new DbReceipt(context).getAll().isEmpty());
        new MCBookPlusReply(context).setJsonString("{\"msgClass\":\"BOOKPLUSreply\",\"ErrCode\":0,\"Total\":\"2.50\",\"PLUs\":[" + WATER + "]}");
        assertEquals(1, new DbReceipt(context).getAll().size());
    }

    /** The app's context with a database of this run (Robolectric keeps the helper of an earlier test). */
    private static Context freshContext() {
        // Clears the DatabaseHelper singleton so the next database access builds a helper on this
        // test's application.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static List<String> analyse(byte[] reply) {
        // analyseData is private, so it is called by name on the TCPCommunicator singleton with
        // its byte[] parameter type.
        return (List<String>) ReflectionHelpers.callInstanceMethod(TCPCommunicator.getInstance(), "analyseData",
                ClassParameter.from(byte[].class, reply));
    }

    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, so non-ASCII JSON still gets the right
        // header.
        int n = body.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes four length bytes, lowest first, since write(int) keeps only the low 8 bits: a
        // 300-byte body gives 2C 01 00 00 in hex.
        out.write(n);
        out.write(n >> 8);
        out.write(n >> 16);
        out.write(n >> 24);
        out.write(body, 0, n);
        return out.toByteArray();
    }
}
