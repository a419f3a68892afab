package de.miritra.duratec.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.miritra.duratec.register.RegisterStandIn;

/**
 * The start: runs the app in its host, Robolectric, as a device would (MainApplication, then the
 * launcher activity), with the register stand-in on 127.0.0.1, and follows the steps it is given,
 * printing after each step the resumed screen, its title, the visible texts and any dialog.
 * Not part of the test suite; run it with start.sh (see README).
 *
 * Steps, separated by ';' in -Dsteps or one a line in -Dsteps.file:
 * tap X | longtap X | type X = text | ime X | select SPINNER = entry | menu X | menu home | drawer |
 * swipe X | scroll X | scan CODE | say TEXT | back | wait MILLIS   (X = a view's id name or the text it shows)
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    @Test
    public void run() throws Exception {
        RegisterStandIn register = new RegisterStandIn(new File("stubs/register/register-data.json"));
        int port = register.start(Integer.getInteger("register.port", 9999));
        System.out.println("register stand-in listening on 127.0.0.1:" + port
                + " (type 127.0.0.1 and this port into the app's settings)");
        try {
            Device device = Device.start();
            System.out.print(device.describe());
            for (String step : steps()) {
                System.out.println("> " + step);
                try {
                    perform(device, step);
                } catch (AssertionError e) {
                    System.out.println("   step failed: " + e.getMessage());
                }
                System.out.print(device.describe());
            }
        } finally {
            register.stop();
        }
    }

    private static List<String> steps() throws Exception {
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("steps.file");
        if (file != null) {
            steps.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        String inline = System.getProperty("steps");
        if (inline != null) {
            steps.addAll(Arrays.asList(inline.split(";")));
        }
        steps.replaceAll(String::trim);
        steps.removeIf(String::isEmpty);
        return steps;
    }

    static void perform(Device device, String step) throws Exception {
        String verb = step.split("\\s+", 2)[0];
        String rest = step.length() > verb.length() ? step.substring(verb.length()).trim() : "";
        String[] pair = rest.split("\\s*=\\s*", 2);
        switch (verb) {
            case "tap": device.tap(rest); break;
            case "longtap": device.longTap(rest); break;
            case "type": device.type(pair[0], pair.length > 1 ? pair[1] : ""); break;
            case "ime": device.imeAction(rest); break;
            case "select": device.select(pair[0], pair.length > 1 ? pair[1] : ""); break;
            case "menu": device.menu(rest); break;
            case "drawer": device.openDrawer(); break;
            case "swipe": device.swipe(rest); break;
            case "back": device.back(); break;
            case "scroll": device.scrollTo(rest); break;
            case "scan": device.scan(rest); break;
            case "say": device.say(rest); break;
            case "wait": Thread.sleep(Long.parseLong(rest)); device.settle(); break;
            default: throw new AssertionError("unknown step '" + step + "'");
        }
    }
}
