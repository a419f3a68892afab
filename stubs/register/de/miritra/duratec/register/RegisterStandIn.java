// Stand-in for the POS register (test and development use only): a plain TCP server that speaks
// the register protocol to the app and computes every answer from the request and its own small
// state, loaded from register-data.json.
package de.miritra.duratec.register;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.miritra.duratec.register.GuestCheck.Line;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class RegisterStandIn {

    private static final List<String> WINDOWS = Arrays.asList("INFOWINDOW", "CONFIRMWINDOW", "INPUTWINDOW",
            "SELECTIONWINDOW", "FORMWINDOW", "DEVICEPRINTER");

    /** A refused request: its error code and text go into the reply, and the state is rolled back. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final File dataFile;
    private JsonObject data;
    private final Map<Long, JsonObject> plus = new HashMap<>();
    private final Map<Long, JsonObject> discounts = new HashMap<>();
    private final Map<Long, JsonObject> modifiers = new HashMap<>();
    private final Map<Long, JsonObject> media = new HashMap<>();
    private final Map<Long, JsonObject> operators = new HashMap<>();
    private final Map<String, Long> barcodes = new HashMap<>();

    private Map<Long, GuestCheck> tables = new TreeMap<>();
    private final Set<String> invoices = new HashSet<>();
    private final Map<String, Long> signedIn = new HashMap<>();          // AppID -> operator
    private final Map<String, Long> openTables = new HashMap<>();        // AppID -> open table
    private final Map<String, InetSocketAddress> appServers = new HashMap<>(); // AppID -> Port2
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1;
    private int nextMenuId = 1;
    private int nextInvoice = 1001;

    private ServerSocket server;
    private Thread acceptor;
    private int port;

    public RegisterStandIn(File dataFile) {
        this.dataFile = dataFile;
        reload();
        for (JsonElement element : data.getAsJsonArray("tables")) {
            JsonObject table = element.getAsJsonObject();
            GuestCheck gc = new GuestCheck(table.get("GCNo").getAsLong(), table.get("OpNo").getAsLong(),
                    table.get("GuestCount").getAsInt());
            book(gc, table.getAsJsonArray("Lines"), false);
            tables.put(gc.no, gc);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        File file = new File(args.length > 1 ? args[1] : "stubs/register/register-data.json");
        int bound = new RegisterStandIn(file).start(port);
        System.out.println("register stand-in listening on 127.0.0.1:" + bound);
        Thread.currentThread().join();
    }

    /** Re-reads the data file: settings, operators and master data. Open tables stay. */
    public synchronized void reload() {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        index(plus, "plus");
        index(discounts, "discounts");
        index(modifiers, "modifiers");
        index(media, "media");
        index(operators, "operators");
        barcodes.clear();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("barcodes").entrySet()) {
            barcodes.put(entry.getKey(), entry.getValue().getAsLong());
        }
    }

    private void index(Map<Long, JsonObject> map, String key) {
        map.clear();
        for (JsonElement element : data.getAsJsonArray(key)) {
            map.put(element.getAsJsonObject().get("No").getAsLong(), element.getAsJsonObject());
        }
    }

    public int start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.port = server.getLocalPort();
        acceptor = daemon(this::accept);
        return this.port;
    }

    /** Closes the server socket and waits until the accepting thread has let go of it. */
    public void stop() {
        try {
            server.close();
            acceptor.join(5000);
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "register-stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            }
        } catch (IOException e) {
            // server closed
        }
    }

    /** One request per connection: read one frame, write the reply frames, close. */
    private void serve(Socket socket) {
        List<Runnable> after = new ArrayList<>();
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            String request = readFrame(s.getInputStream());
            log.add(request);
            List<JsonObject> replies;
            synchronized (this) {
                replies = handle(request, s.getInetAddress(), after);
            }
            OutputStream out = s.getOutputStream();
            for (JsonObject reply : replies) {
                writeFrame(out, reply.toString());
            }
            out.flush();
        } catch (IOException e) {
            System.err.println("register stand-in: " + e);
        }
        after.forEach(RegisterStandIn::daemon);
    }

    static String readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[4];
        data.readFully(head);
        int length = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
        byte[] body = new byte[length];
        data.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    static void writeFrame(OutputStream out, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        int n = body.length;
        out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        out.write(body);
    }

    private List<JsonObject> handle(String request, InetAddress client, List<Runnable> after) {
        JsonObject req;
        try {
            req = JsonParser.parseString(request).getAsJsonObject();
        } catch (RuntimeException e) {
            return Collections.singletonList(error("ERROR", 1, "Invalid message"));
        }
        String msgClass = text(req, "msgClass");
        if (msgClass.equals("GETMASTERDATA")) {
            return masterData(req, client);
        }
        Map<Long, GuestCheck> snapshot = new TreeMap<>();
        tables.forEach((no, gc) -> snapshot.put(no, gc.copy()));
        try {
            return Collections.singletonList(answer(msgClass, req, after));
        } catch (Refusal refusal) {
            tables = snapshot;
            after.clear();
            return Collections.singletonList(error(msgClass, refusal.code, refusal.getMessage()));
        }
    }

    private JsonObject answer(String msgClass, JsonObject req, List<Runnable> after) {
        String appId = text(req, "AppID");
        switch (msgClass) {
            case "CONNECT":
                return connect();
            case "SIGNIN":
                return signIn(req, appId);
            case "SIGNOUT":
                operator(req);
                signedIn.remove(appId);
                return reply(msgClass);
            case "GETOGCLIST":
                return tableList(req);
            case "OPENGC":
                return openTable(req, appId);
            case "CLOSEGC":
                return closeTable(req, appId);
            case "BOOKPLUS":
                return bookPlus(req);
            case "MEDIA":
                return pay(req, appId);
            case "PRINTDIGITALINVOICE":
                if (!invoices.contains(text(req, "InvoiceId"))) {
                    throw new Refusal(9, "Unknown invoice " + text(req, "InvoiceId"));
                }
                return reply(msgClass);
            case "SCRIPTTASK":
                return scriptTask(req, appId, after);
            case "SCANDATA":
                return scanData(req);
            case "DISCONNECT":
                signedIn.remove(appId);
                openTables.remove(appId);
                appServers.remove(appId);
                return reply(msgClass);
            default:
                throw new Refusal(1, "Unknown message " + msgClass);
        }
    }

    private JsonObject connect() {
        JsonObject reply = reply("CONNECT");
        reply.addProperty("Port", port);
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
            reply.add(setting.getKey(), setting.getValue().deepCopy());
        }
        return reply;
    }

    /**
     * All master data frames in one reply; remembers where the app's own server listens. SELWIN
     * carries the data file's "buttons" as "Buttons": the window that lists the register's tabs.
     */
    private List<JsonObject> masterData(JsonObject req, InetAddress client) {
        if (number(req, "Port2").intValue() > 0) {
            appServers.put(text(req, "AppId"), new InetSocketAddress(client, number(req, "Port2").intValue()));
        }
        JsonObject discountFrame = frame("DISCOUNTS", "MD_Discounts", "discounts");
        discountFrame.add("MD_Modifier", data.get("modifiers").deepCopy());
        JsonObject selWinFrame = frame("SELWIN", "MD_SelWin", "selWin");
        if (data.has("buttons")) {
            selWinFrame.add("Buttons", data.get("buttons").deepCopy());
        }
        JsonObject fmFrame = frame("FMMAPPING", "Map", "fmMap");
        fmFrame.addProperty("FMPriceLevel", -1);
        fmFrame.add("GrpNames", data.get("fmGroupNames").deepCopy());
        return Arrays.asList(frame("PLUS", "MD_PLUs", "plus"), selWinFrame,
                discountFrame, frame("MEDIA_STATUS", "MD_Media", "media"), fmFrame,
                frame("FAVORITES", "MD_Favorites", "favorites"));
    }

    private JsonObject frame(String msgClass, String key, String dataKey) {
        JsonObject frame = new JsonObject();
        frame.addProperty("msgClass", msgClass);
        frame.addProperty("ErrCode", 0);
        frame.add(key, data.get(dataKey).deepCopy());
        return frame;
    }

    private JsonObject signIn(JsonObject req, String appId) {
        JsonObject op = operator(req);
        if (op.get("Pin").getAsInt() != number(req, "Pin").intValue()) {
            throw new Refusal(11, "Wrong PIN");
        }
        signedIn.put(appId, op.get("No").getAsLong());
        JsonObject reply = reply("SIGNIN");
        reply.addProperty("OpNo", op.get("No").getAsLong());
        for (String key : new String[]{"Modifier", "Rights", "DiscBitset", "TipAllowed", "ScriptTasks"}) {
            reply.add(key, op.get(key).deepCopy());
        }
        reply.add("ECRState", ecrState(appId));
        return reply;
    }

    private JsonObject operator(JsonObject req) {
        JsonObject op = operators.get(number(req, "OperatorNo").longValue());
        if (op == null) {
            throw new Refusal(10, "Unknown operator " + number(req, "OperatorNo"));
        }
        return op;
    }

    private JsonObject ecrState(String appId) {
        JsonObject state = new JsonObject();
        state.addProperty("OperatorSignIn", signedIn.containsKey(appId));
        state.addProperty("ReceiptOpen", openTables.containsKey(appId));
        state.addProperty("ECRBlocked", false);
        state.addProperty("Media", false);
        state.addProperty("EFT", false);
        return state;
    }

    private JsonObject tableList(JsonObject req) {
        operator(req);
        JsonArray list = new JsonArray();
        for (GuestCheck gc : tables.values()) {
            if (gc.no == 0) continue; // direct sale is no table
            JsonObject entry = new JsonObject();
            entry.addProperty("GCNo", gc.no);
            entry.addProperty("Total", GuestCheck.money(gc.total()));
            entry.addProperty("OpNo", gc.opNo);
            list.add(entry);
        }
        JsonObject reply = reply("GETOGCLIST");
        reply.add("OGCList", list);
        return reply;
    }

    private JsonObject openTable(JsonObject req, String appId) {
        long no = number(req, "GCNo").longValue();
        GuestCheck gc = tables.computeIfAbsent(no, n -> new GuestCheck(n, signedIn.getOrDefault(appId, 0L), 0));
        if (number(req, "GuestCount").intValue() > 0) {
            gc.guests = number(req, "GuestCount").intValue();
        }
        openTables.put(appId, no);
        JsonObject reply = reply("OPENGC");
        reply.add("PLUs", GuestCheck.receipts(gc.lines));
        reply.addProperty("Total", GuestCheck.money(gc.total()));
        reply.addProperty("Deposit", "0.00");
        if (!gc.payments.isEmpty()) {
            reply.add("Medias", payments(gc.payments));
        }
        return reply;
    }

    private GuestCheck table(JsonObject req) {
        GuestCheck gc = tables.get(number(req, "GCNo").longValue());
        if (gc == null) {
            throw new Refusal(2, "Table " + number(req, "GCNo") + " is not open");
        }
        return gc;
    }

    /** Books the new lines; rebook (MoveGC) moves and void (Void) drops the S-referenced units. */
    private JsonObject closeTable(JsonObject req, String appId) {
        GuestCheck gc = table(req);
        long moveTo = number(req, "MoveGC").longValue();
        if (moveTo > 0 && moveTo == gc.no) {
            throw new Refusal(4, "Table " + gc.no + " cannot be rebooked onto itself");
        }
        BigDecimal before = gc.total();
        if (number(req, "Cancel").intValue() != 1) {
            List<Line> taken = book(gc, req.getAsJsonArray("Receipt"), moveTo > 0 || number(req, "Void").intValue() == 1);
            if (moveTo > 0) {
                tables.computeIfAbsent(moveTo, n -> new GuestCheck(n, number(req, "OperatorNo").longValue(), 0))
                        .lines.addAll(taken);
            }
        }
        BigDecimal change = gc.total().subtract(before);
        openTables.remove(appId);
        if (gc.lines.isEmpty() && gc.payments.isEmpty() && gc.sepLines.isEmpty()) {
            tables.remove(gc.no);
        }
        JsonObject reply = reply("CLOSEGC");
        reply.addProperty("Total", GuestCheck.money(change));
        return reply;
    }

    /** Books the new lines and keeps the table open; PLUs are all its lines (the app rebuilds its receipt from them). */
    private JsonObject bookPlus(JsonObject req) {
        GuestCheck gc = table(req);
        BigDecimal before = gc.total();
        book(gc, req.getAsJsonArray("Receipt"), false);
        JsonObject reply = reply("BOOKPLUS");
        reply.addProperty("Total", GuestCheck.money(gc.total().subtract(before)));
        reply.add("PLUs", GuestCheck.receipts(gc.lines));
        reply.addProperty("Deposit", "0.00");
        return reply;
    }

    /**
     * Books the new lines, then pays the table (or, with Separate=1, the S-referenced units). A
     * payment that leaves an amount open answers AmountToPay; the last one closes the table.
     */
    private JsonObject pay(JsonObject req, String appId) {
        GuestCheck gc = table(req);
        boolean deliveryNote = number(req, "DeliveryNote").intValue() == 1;
        JsonObject medium = media.get(number(req, "MediaNo").longValue());
        if (medium == null && !deliveryNote) {
            throw new Refusal(7, "Unknown medium " + number(req, "MediaNo"));
        }
        boolean separate = number(req, "Separate").intValue() == 1;
        BigDecimal before = gc.total();
        List<Line> taken = book(gc, req.getAsJsonArray("Receipt"), separate && gc.sepLines.isEmpty());
        gc.sepLines.addAll(taken);
        BigDecimal change = gc.total().subtract(before);
        List<Line> document = separate ? gc.sepLines : gc.lines;
        List<JsonObject> payments = separate ? gc.sepPayments : gc.payments;
        JsonObject reply = reply("MEDIA");
        reply.addProperty("Total", GuestCheck.money(change));

        BigDecimal due = GuestCheck.sum(document).subtract(GuestCheck.paid(payments));
        List<JsonObject> all = new ArrayList<>(payments);
        if (!deliveryNote) {
            BigDecimal tip = number(req, "TipAmount");
            BigDecimal given = req.has("AmountPayed") ? number(req, "AmountPayed") : due.add(tip);
            BigDecimal back = given.subtract(tip).subtract(due);
            if (back.signum() > 0 && !medium.get("ChangePossible").getAsBoolean()) {
                throw new Refusal(8, "No change possible with " + medium.get("Name").getAsString());
            }
            payments.add(payment(medium, given, tip));
            all.add(payment(medium, given, tip));
            if (back.signum() > 0) {
                all.add(payment(medium, back, BigDecimal.ZERO));
            }
            due = due.subtract(given.subtract(tip));
        }
        if (!deliveryNote && due.signum() > 0) {
            reply.addProperty("AmountToPay", due.setScale(2, RoundingMode.HALF_UP));
            reply.add("Medias", payments(all));
            return reply;
        }
        String invoiceId = String.valueOf(nextInvoice++);
        invoices.add(invoiceId);
        document.clear();
        payments.clear();
        boolean closed = gc.lines.isEmpty() && gc.sepLines.isEmpty();
        if (closed) {
            tables.remove(gc.no);
            openTables.remove(appId);
        }
        reply.addProperty("AmountToPay", 0);
        reply.add("Medias", payments(all));
        reply.addProperty("GCClosed", closed ? 1 : 0);
        reply.addProperty("InvoiceId", invoiceId);
        reply.addProperty("DigitalBonUrl", "http://127.0.0.1/bon/" + invoiceId);
        return reply;
    }

    /** A payment entry as the app reads it; a tip given with it is kept under "Tip" (the app ignores it). */
    private static JsonObject payment(JsonObject medium, BigDecimal amount, BigDecimal tip) {
        JsonObject payment = new JsonObject();
        payment.addProperty("MediaNo", medium.get("No").getAsInt());
        payment.addProperty("Amount", amount.setScale(2, RoundingMode.HALF_UP));
        if (tip.signum() > 0) payment.addProperty("Tip", tip.setScale(2, RoundingMode.HALF_UP));
        return payment;
    }

    private static JsonArray payments(List<JsonObject> payments) {
        JsonArray array = new JsonArray();
        payments.forEach(payment -> array.add(payment.deepCopy()));
        return array;
    }

    /**
     * Applies the receipt lines the app sends (type under "t", fields "a".."e") to the table.
     * P books an article (e=1: an additive of the previous article), M a modifier of the previous
     * article, D a discount on the total so far, F a French menu (or the open menu MenuID c) and
     * f one of its groups; V voids the line just booked. With takeS the S lines take factor c of
     * the line with BookingID b out of the table; the taken units are returned.
     */
    private List<Line> book(GuestCheck gc, JsonArray receipts, boolean takeS) {
        List<Line> taken = new ArrayList<>();
        Line main = null;
        Line group = null;
        for (JsonElement element : receipts == null ? new JsonArray() : receipts) {
            JsonObject r = element.getAsJsonObject();
            String type = text(r, "t");
            if (type.equals("P") && number(r, "e").intValue() == 1) {
                JsonObject plu = plu(r);
                Line additive = new Line("P", plu.get("No").getAsLong(), BigDecimal.ONE, price(r, "c", plu), nextId++);
                if (group != null) group.subs.add(additive);
                else if (main != null) main.subs.add(additive);
            } else if (type.equals("P")) {
                JsonObject plu = plu(r);
                main = new Line("P", plu.get("No").getAsLong(), number(r, "b"), price(r, "c", plu), nextId++);
                main.text = r.has("d") ? text(r, "d") : null;
                gc.lines.add(main);
                group = null;
            } else if (type.equals("M") && main != null) {
                JsonObject modifier = modifiers.get(number(r, "a").longValue());
                if (modifier == null) {
                    throw new Refusal(12, "Unknown modifier " + number(r, "a"));
                }
                Line line = group != null ? group : main;
                line.price = modified(line.price, modifier);
                Line sub = new Line("M", modifier.get("No").getAsLong(), BigDecimal.ONE, line.price, nextId++);
                line.subs.add(sub);
            } else if (type.equals("D")) {
                JsonObject discount = discounts.get(number(r, "a").longValue());
                if (discount == null) {
                    throw new Refusal(12, "Unknown discount " + number(r, "a"));
                }
                Line line = new Line("D", discount.get("No").getAsLong(), BigDecimal.ONE, discount(gc.total(), discount), nextId++);
                line.discountType = discount.get("Type").getAsInt();
                gc.lines.add(line);
                group = null;
            } else if (type.equals("F")) {
                JsonObject plu = plu(r);
                int menuId = number(r, "c").intValue();
                main = null;
                for (Line line : gc.lines) {
                    if (menuId > 0 && line.type.equals("F") && line.menuId == menuId) main = line;
                }
                if (main == null) {
                    main = new Line("F", plu.get("No").getAsLong(), BigDecimal.ONE, price(r, "b", plu), nextId++);
                    main.menuId = nextMenuId++;
                    main.text = r.has("d") ? text(r, "d") : null;
                    gc.lines.add(main);
                }
                group = null;
            } else if (type.equals("f") && main != null && main.type.equals("F")) {
                JsonObject plu = plu(r);
                group = new Line("f", plu.get("No").getAsLong(), BigDecimal.ONE, price(r, "c", plu), nextId++);
                group.grpNo = number(r, "b").intValue();
                main.subs.add(group);
            } else if (type.equals("V") && main != null) {
                gc.lines.remove(main);
                main = null;
                group = null;
            } else if (type.equals("S") && takeS) {
                taken.add(take(gc, number(r, "b").intValue(), number(r, "c")));
            }
        }
        return taken;
    }

    /** Takes factor units of the line with this BookingID out of the table. */
    private Line take(GuestCheck gc, int bookingId, BigDecimal factor) {
        for (Line line : gc.lines) {
            if (line.id == bookingId) {
                if (factor.compareTo(line.factor) >= 0) {
                    gc.lines.remove(line);
                    return line;
                }
                line.factor = line.factor.subtract(factor);
                return line.copy(factor, () -> nextId++);
            }
        }
        throw new Refusal(3, "Unknown booking " + bookingId + " on table " + gc.no);
    }

    private JsonObject plu(JsonObject r) {
        JsonObject plu = plus.get(number(r, "a").longValue());
        if (plu == null) {
            throw new Refusal(12, "Unknown PLU " + number(r, "a"));
        }
        return plu;
    }

    /** The price the app sent, or the article's first price. */
    private static BigDecimal price(JsonObject r, String key, JsonObject plu) {
        return r.has(key) ? number(r, key) : new BigDecimal(plu.get("Price1").getAsString());
    }

    /** Modifier types: 2 percent discount, 19 percent discount unrounded, 20 amount off, 7 house (free). */
    private static BigDecimal modified(BigDecimal price, JsonObject modifier) {
        BigDecimal value = new BigDecimal(modifier.get("Value").getAsString());
        switch (modifier.get("Type").getAsInt()) {
            case 2:
                return price.subtract(price.multiply(value).movePointLeft(2).setScale(2, RoundingMode.HALF_UP));
            case 19:
                return price.subtract(price.multiply(value).movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
            case 20:
                return price.subtract(value);
            case 7:
                return BigDecimal.ZERO.setScale(2);
            default:
                return price;
        }
    }

    /** Discount types: 1 percent off, 2 percent on, 3 and 6 amount off, 4 and 5 amount on. */
    private static BigDecimal discount(BigDecimal total, JsonObject discount) {
        BigDecimal value = new BigDecimal(discount.get("Value").getAsString());
        BigDecimal percent = total.multiply(value).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        switch (discount.get("Type").getAsInt()) {
            case 1:
                return percent.negate();
            case 2:
                return percent;
            case 3:
            case 6:
                return value.negate();
            default:
                return value;
        }
    }

    /** Known task -> ok; a task named after a window kind pushes that window to the app's own server. */
    private JsonObject scriptTask(JsonObject req, String appId, List<Runnable> after) {
        Long opNo = signedIn.get(appId);
        if (opNo == null) {
            throw new Refusal(5, "No operator signed in");
        }
        String taskId = text(req, "TaskID");
        boolean known = false;
        for (JsonElement section : operators.get(opNo).getAsJsonArray("ScriptTasks")) {
            for (JsonElement task : section.getAsJsonObject().getAsJsonArray("Tasks")) {
                known |= text(task.getAsJsonObject(), "TaskID").equals(taskId);
            }
        }
        if (!known) {
            throw new Refusal(6, "Unknown task " + taskId);
        }
        InetSocketAddress appServer = appServers.get(appId);
        if (WINDOWS.contains(taskId) && appServer != null) {
            JsonObject window = window(taskId, appId);
            after.add(() -> push(appServer, window));
        }
        JsonObject reply = reply("SCRIPTTASK");
        reply.add("ECRState", ecrState(appId));
        return reply;
    }

    private JsonObject window(String kind, String appId) {
        GuestCheck gc = openTables.containsKey(appId) ? tables.get(openTables.get(appId)) : null;
        String about = gc == null ? "No table open" : "Table " + gc.no + ", total " + GuestCheck.money(gc.total());
        JsonObject window = new JsonObject();
        window.addProperty("msgClass", kind);
        switch (kind) {
            case "INFOWINDOW":
                window.addProperty("Modal", false);
                window.addProperty("Close", false);
                window.addProperty("Title", "Info");
                window.addProperty("Msg", about);
                window.addProperty("Timeout", 0);
                break;
            case "CONFIRMWINDOW":
                window.addProperty("Msg", "Print an interim bill?\u0001" + about);
                window.addProperty("Beep", false);
                break;
            case "INPUTWINDOW":
                window.addProperty("Title", "Voucher");
                window.addProperty("Msg", "Voucher number for " + about);
                window.addProperty("ScannerActive", false);
                break;
            case "SELECTIONWINDOW":
                JsonArray options = new JsonArray();
                for (JsonElement profile : data.getAsJsonObject("settings").getAsJsonArray("PrtProfiles")) {
                    options.add(profile.getAsString().substring(profile.getAsString().indexOf(':') + 1));
                }
                window.addProperty("Title", "Printer");
                window.add("Options", options);
                break;
            case "FORMWINDOW":
                JsonArray fields = new JsonArray();
                fields.add(field("1", "Name", "Text", 30, ""));
                fields.add(field("2", "Guests", "Number", 3, gc == null ? "" : String.valueOf(gc.guests)));
                fields.add(field("3", "Newsletter", "Boolean", 0, "false"));
                window.addProperty("Title", "Guest");
                window.add("Fields", fields);
                break;
            default: // DEVICEPRINTER
                StringBuilder text = new StringBuilder(about).append('\n');
                for (Line line : gc == null ? new ArrayList<Line>() : gc.lines) {
                    JsonObject item = (line.type.equals("D") ? discounts : plus).get(line.no);
                    text.append(line.factor.stripTrailingZeros().toPlainString()).append(" x ")
                            .append(item == null ? "#" + line.no : text(item, "Name")).append(' ')
                            .append(GuestCheck.money(line.total())).append('\n');
                }
                window.addProperty("PrinterText", text.toString());
        }
        return window;
    }

    private static JsonObject field(String id, String name, String type, int length, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("InputId", id);
        field.addProperty("InputName", name);
        field.addProperty("InputType", type);
        field.addProperty("InputLength", length);
        field.addProperty("DefaultValue", value);
        return field;
    }

    /** Sends one window to the app's server (Port2) and logs its one framed answer. */
    private void push(InetSocketAddress appServer, JsonObject window) {
        boolean answered = !(text(window, "msgClass").equals("INFOWINDOW") && !window.get("Modal").getAsBoolean());
        try (Socket socket = new Socket()) {
            socket.connect(appServer, 5000);
            socket.setSoTimeout(answered ? 600000 : 2000);
            writeFrame(socket.getOutputStream(), window.toString());
            socket.getOutputStream().flush();
            if (answered) {
                log.add(readFrame(socket.getInputStream()));
            }
        } catch (IOException e) {
            System.err.println("register stand-in: push of " + text(window, "msgClass") + " failed: " + e);
        }
    }

    private JsonObject scanData(JsonObject req) {
        String code = text(req, "ScanData");
        boolean known = barcodes.containsKey(code) || (code.matches("\\d{1,18}") && plus.containsKey(Long.parseLong(code)));
        JsonObject reply = new JsonObject();
        reply.addProperty("msgClass", "SCANDATAreply");
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("ErrorText", known ? "" : "Unknown code " + code);
        reply.addProperty("IsConsumed", known ? 1 : 0);
        return reply;
    }

    private static JsonObject reply(String msgClass) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msgClass", msgClass + "reply");
        reply.addProperty("ErrCode", 0);
        return reply;
    }

    private static JsonObject error(String msgClass, int code, String text) {
        JsonObject reply = reply(msgClass);
        reply.addProperty("ErrCode", code);
        reply.addProperty("ErrText", text);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** A number or numeric string; absent counts as 0. */
    private static BigDecimal number(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(element.getAsString().trim());
    }
}
