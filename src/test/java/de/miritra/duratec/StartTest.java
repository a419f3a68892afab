/*
 * Launches the app through Device.start and walks the paths a user takes from the launcher: the
 * terms dialog, the splash choices, the tutorial slides, the navigation drawer, demo mode and the
 * start after a crash. Screens are read through Device's shown texts, title and top activity, and
 * views are found by resource name through id. The last test skips the UI and builds
 * MainNavigationAdapter straight from stored preferences, giving the drawer rules that the demo
 * tests see on screen. The tutorial test swaps in AnimatingViewAnimator, and swipeSlide feeds it
 * touch events and runs the main looper's clock on.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.miritra.duratec.entity.Entry;
import de.miritra.duratec.start.Device;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.PagerActivity;
import de.miritra.duratec.ui.activity.SplashscreenActivity;
import de.miritra.duratec.ui.activity.TutorialActivity;
import de.miritra.duratec.ui.activity.VersionActivity;
import de.miritra.duratec.ui.activity.WebviewActivity;
import de.miritra.duratec.ui.adapter.MainNavigationAdapter;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

/**
 * Start, tutorial, drawer shell, demo mode and crash recovery, run from the launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Terms of use on first run (read, accept), the splash buttons, tutorial and full version. */
    @Test
    public void firstRunTermsThenSplashChoices() {
        // A first launch shows only the terms dialog: its title, its text and its two buttons.
        Device device = Device.start();
        assertEquals(Arrays.asList("Terms of use", "Please read and accept the terms of use.", "Read", "Accept"), device.texts());
        // Back is tried first to show that the dialog stays.
        device.back();
        assertNotNull("the terms dialog cannot be cancelled", device.topDialog());

        device.tap("Read");
        assertTrue(device.top() instanceof WebviewActivity);
        // Read shows the bundled English terms page in a web view; back returns to the same
        // dialog.
        assertEquals("file:///android_asset/termsofuse_en.html", shownPage(device));
        device.back();
        assertNotNull("the terms dialog comes back until accepted", device.topDialog());

        device.tap("Accept");
        // Accepting dismisses the dialog and reveals the splash buttons at positions 1 to 3 of the
        // shown texts.
        assertNull(device.topDialog());
        assertEquals(Arrays.asList("Demo", "Full version", "Tutorial"), device.texts().subList(1, 4));

        device.tap("Tutorial");
        assertTrue(device.top() instanceof TutorialActivity);
        // The tutorial's own Back button returns to the splash screen.
        device.tap("Back");

        device.tap("Full version");
        assertTrue(device.top() instanceof MainActivity);
        // Full version opens the main screen on the settings page, recognised by the IP address
        // field, with the drawer closed.
        assertTrue(device.texts().contains("IP address"));
        assertFalse("first full start closes the drawer", device.texts().contains("Reload data"));
    }

    /** Slides page by swipe (across sections and around), section buttons choose the first page. */
    @Test
    @Config(shadows = AnimatingViewAnimator.class)
    public void tutorialPagesBySwipeAndSections() {
        // Tutorial is chosen straight from the splash screen, with neither demo nor full version
        // started.
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Tutorial");
        assertTrue(device.texts().contains(string("tutorial_setup_1")));
        // The frame image must be loaded even though the slides change under it.
        assertNotNull("the phone frame shows", ((ImageView) device.top().findViewById(R.id.tutorialSmartphoneMask)).getDrawable());

        // Two forward swipes pass the setup section's two slides and land on the first slide of
        // booking.
        swipeSlide(device, true);
        assertTrue(device.texts().contains(string("tutorial_setup_2")));
        swipeSlide(device, true);
        assertTrue("the last page of a section leads to the next section", device.texts().contains(string("tutorial_booking_1")));

        // A section button jumps to that section's first slide.
        device.tap("Various");
        assertTrue(device.texts().contains(string("tutorial_various_1")));
        // Swiping back from various_1 lands on functions_2, the last slide of the section before.
        swipeSlide(device, false);
        assertTrue("back from a first page goes to the previous section's last", device.texts().contains(string("tutorial_functions_2")));

        // From Setup's first slide a back swipe wraps round to the last slide of Various.
        device.tap("Setup");
        swipeSlide(device, false);
        assertTrue("back from the very first page wraps to the last", device.texts().contains(string("tutorial_various_2")));
    }

    /** The drawer after Demo: greyed entries do nothing, each active one opens its screen, back toggles. */
    @Test
    public void drawerOpensEachActiveScreen() {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Demo");

        device.openDrawer();
        // With demo on, Reload data and Printer are greyed, as in navigationEntriesFollowState,
        // where an active operator greys Reload data and demo hides Printer.
        assertEquals(Arrays.asList("Tables", "Waiter", "Connection", "Settings", "Info"), drawerEntries(device, true));
        assertEquals(Arrays.asList("Reload data", "Printer"), drawerEntries(device, false));
        // Device refuses to tap a disabled row with an AssertionError; the title stays Tables and
        // the drawer stays open.
        assertThrows(AssertionError.class, () -> device.tap("Reload data"));
        assertThrows(AssertionError.class, () -> device.tap("Printer"));
        assertEquals("Tables", device.title());
        assertTrue("a greyed entry leaves the drawer open", device.texts().contains("Reload data"));

        // An active entry opens its screen and closes the drawer.
        device.tap("Waiter");
        assertEquals("Waiter", device.title());
        assertFalse(device.texts().contains("Reload data"));
        device.openDrawer();
        device.tap("Connection");
        assertEquals("Connection", device.title());
        device.openDrawer();
        device.tap("Settings");
        // The settings screen carries the app name as title and is recognised by the IP address
        // field.
        assertEquals("Duratec", device.title());
        assertTrue(device.texts().contains("IP address"));
        device.openDrawer();
        device.tap("Info");
        assertTrue(device.texts().contains("Changelog"));
        device.openDrawer();
        device.tap("Tables");
        assertEquals("Tables", device.title());

        // With the drawer closed, back opens it instead of leaving; a second back closes it and
        // the main activity is still on top.
        device.back();
        assertTrue("back opens the drawer", device.texts().contains("Reload data"));
        device.back();
        assertFalse("back again closes it", device.texts().contains("Reload data"));
        assertTrue(device.top() instanceof MainActivity);
    }

    /** Demo signs in operator 1 on the demo data; the connection switch turns demo off and on. */
    @Test
    public void demoModeFromSplashAndSwitch() {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Demo");
        assertEquals("Tables", device.title());
        // A new guest check for table 7 opens the pager with the demo menu's categories.
        device.tap("addGuestcheck");
        device.type("selectTableNumber", "7");
        device.tap("confirm_button");
        assertTrue(device.top() instanceof PagerActivity);
        device.tap("Drinks");
        assertTrue(device.texts().containsAll(Arrays.asList("Soft drinks", "Beer")));
        device.back();

        device.openDrawer();
        device.tap("Waiter");
        // The waiter screen shows operator 1 from the demo sign-in, the PIN field and Sign off.
        assertEquals(Arrays.asList("Waiter", "[1]", "[PIN]", "Sign off"), device.texts());

        device.openDrawer();
        device.tap("Connection");
        assertTrue(device.texts().containsAll(Arrays.asList("(on) Demo mode", "Disconnect")));
        // Switching demo off also ends the connection, leaving only Connection, Settings and Info
        // active.
        device.tap("connectionSwitch");
        assertTrue(device.texts().containsAll(Arrays.asList("(off) Demo mode", "Connect")));
        assertEquals(Arrays.asList("Connection", "Settings", "Info"), drawerEntries(device, true));

        device.back();
        // The same switch turns demo on again.
        device.tap("connectionSwitch");
        assertTrue(device.texts().contains("(on) Demo mode"));
        // Demo comes back connected but with no operator, so Tables stays greyed and Reload data
        // is active, the same list as after saveIsConnectedToServer in
        // navigationEntriesFollowState.
        assertEquals(Arrays.asList("Waiter", "Connection", "Reload data", "Settings", "Info"), drawerEntries(device, true));
    }

    /** After the app flagged a crash, the next screen it starts is the splash screen, once. */
    @Test
    public void startAfterCrashGoesToSplash() throws InterruptedException {
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Full version");
        device.openDrawer();
        device.tap("Info");

        // The exception is left uncaught on its own thread, so it reaches the process's default
        // uncaught-exception handler; join waits for that before the next tap.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        // The Version button would open VersionActivity; instead the flagged crash sends this
        // start to the splash screen.
        device.tap("btn_version");
        assertTrue(device.top() instanceof SplashscreenActivity);
        assertEquals(Arrays.asList("Demo", "Full version", "Tutorial"), device.texts().subList(1, 4));

        // Full version returns to the main activity, which shows the Info screen again.
        device.tap("Full version");
        assertTrue(device.texts().contains("Changelog"));
        // The same tap now opens the version screen, so the splash start cleared the flag.
        device.tap("btn_version");
        assertTrue("the flag is used once", device.top() instanceof VersionActivity);
    }

    /** The drawer's rules: which entries are active for each connection, operator and printer state. */
    @Test
    public void navigationEntriesFollowState() {
        // Nothing is stored yet, so neither connection nor operator is set.
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager prefs = new SharedPreferencesManager(context);
        assertEquals(Arrays.asList("Connection", "Settings", "Info"), activeEntries(context));

        // A connection activates Waiter and Reload data.
        prefs.saveIsConnectedToServer(true);
        assertEquals(Arrays.asList("Waiter", "Connection", "Reload data", "Settings", "Info"), activeEntries(context));
        // A stored printer list, here one entry, adds Printer.
        prefs.savePrinterList("[\"1:Bar\"]");
        assertEquals(Arrays.asList("Waiter", "Connection", "Reload data", "Printer", "Settings", "Info"), activeEntries(context));

        // An active operator adds Tables and greys Reload data.
        prefs.saveIsOperatorActive(true);
        assertEquals(Arrays.asList("Tables", "Waiter", "Connection", "Printer", "Settings", "Info"), activeEntries(context));

        // These three values together make the first entry Direct sale instead of Tables; none of
        // them is checked alone here.
        prefs.saveIsDirectSalesOnlyEnabled(true);
        prefs.saveOperatorPermission(0x80);
        prefs.saveScriptVersion("4.42");
        assertEquals("Direct sale", ((Entry) new MainNavigationAdapter(context, new ArrayList<Entry>()).getItem(0)).getName());

        // Demo mode overrides both: Printer leaves the active entries and the first entry is
        // Tables again.
        prefs.saveIsDemoModeActive(true);
        assertFalse("demo hides the printers", activeEntries(context).contains("Printer"));
        assertEquals("no direct sale in demo", "Tables", ((Entry) new MainNavigationAdapter(context, new ArrayList<Entry>()).getItem(0)).getName());
    }

    // ---------------------------------------------------------------------------------- helpers

    /** Robolectric's ViewAnimator switches without its animations; this runs the real one, as a device does. */
    @Implements(ViewAnimator.class)
    public static class AnimatingViewAnimator extends ShadowViewGroup {
    }

    /** A horizontal fling over the slide, handed to the screen as a finger's touch events. */
    private static void swipeSlide(Device device, boolean toNext) {
        Activity activity = device.top();
        View root = activity.getWindow().getDecorView();
        // A fling at mid height across 80% of the width: on a 1000 px wide screen, 900 to 100
        // forward or 100 to 900 back.
        float y = root.getHeight() / 2f;
        float from = root.getWidth() * (toNext ? 0.9f : 0.1f);
        float to = root.getWidth() * (toNext ? 0.1f : 0.9f);
        // Down, move and up share the down time t and follow 10 ms apart, so 800 px in 20 ms reads
        // as a fast fling.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the 300 ms slide change runs out
        device.settle();
    }

    /** The texts of the drawer rows shown active (or greyed). */
    private static List<String> drawerEntries(Device device, boolean active) {
        // Only the rows the ListView has laid out as children are read, each taken as a TextView;
        // its enabled state decides active or greyed.
        Activity activity = device.top();
        ListView list = activity.findViewById(id(activity, "navigation_list"));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.isEnabled() == active) {
                texts.add(row.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> activeEntries(Context context) {
        // The adapter is handed an empty list yet reports entries, so it builds them itself from
        // the stored preferences; only the active ones are named.
        MainNavigationAdapter adapter = new MainNavigationAdapter(context, new ArrayList<Entry>());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Entry entry = (Entry) adapter.getItem(i);
            if (entry.isActive()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static String shownPage(Device device) {
        Activity activity = device.top();
        // The address the terms web view was told to load.
        return ((WebView) activity.findViewById(id(activity, "term_of_use_view"))).getUrl();
    }

    private static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // A string resource by name, so slide texts are compared in whatever language the
        // resources give.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static int id(Context context, String name) {
        // getIdentifier answers 0 when no id of that name exists.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
