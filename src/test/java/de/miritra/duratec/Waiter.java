package de.miritra.duratec;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.miritra.duratec.register.RegisterStandIn;
import de.miritra.duratec.start.Device;

/** What the job tests share: the waiter's way into demo mode or to the register stand-in, and its log. */
final class Waiter {

    private Waiter() {
    }

    /** The launcher, terms accepted, demo chosen: operator 1 is signed in on the tables screen. */
    static Device demo() {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Demo");
        return device;
    }

    /** Starts the app, types the register's address into the settings and connects. */
    static Device connect(int port) {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Full version");
        device.type("ip_edittext", "127.0.0.1");
        device.type("port_edittext", String.valueOf(port));
        device.openDrawer();
        device.tap("Connection");
        device.tap("connectionButton");
        return device;
    }

    /** Connects, signs operator 1 in and keeps the first printer. */
    static Device signIn(int port) {
        return signIn(connect(port));
    }

    /** Signs operator 1 in on the connected app and keeps the first printer. */
    static Device signIn(Device device) {
        device.openDrawer();
        device.tap("Waiter");
        device.type("editWaiter", "1");
        device.type("editPin", "1");
        device.tap("confirm");
        device.tap("Bar");
        return device;
    }

    /** Connects, signs operator 1 in and opens this table from the table list. */
    static Device openTable(int port, String table) {
        Device device = signIn(port);
        device.openDrawer();
        device.tap("Tables");
        device.tap(table);
        return device;
    }

    /** The last message of this class the register received, or "" for none. */
    static String sent(RegisterStandIn register, String msgClass) {
        List<String> log = register.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains("\"msgClass\":\"" + msgClass + "\"")) {
                return log.get(i);
            }
        }
        return "";
    }

    /** True when the texts hold these entries one after another. */
    static boolean inOrder(List<String> texts, String... entries) {
        return Collections.indexOfSubList(texts, Arrays.asList(entries)) >= 0;
    }
}
