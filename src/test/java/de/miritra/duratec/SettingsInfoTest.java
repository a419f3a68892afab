/*
 * Runs the app through the Device driver as a user would, tapping, typing and choosing by resource
 * id name or shown text, and checks the settings screen, the info screen's pages and the version
 * screen. Each test starts with fullVersion, which gets past the terms dialog onto settings, and
 * view looks widgets up on whichever activity is on top. Whether settings are kept is checked by
 * leaving the screen through the drawer and coming back with reopenSettings. The first test ends
 * on the system design, so the night mode it sets does not reach tests run after it.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import de.miritra.duratec.start.Device;
import de.miritra.duratec.ui.activity.TutorialActivity;
import de.miritra.duratec.ui.activity.VersionActivity;
import de.miritra.duratec.ui.activity.WebviewActivity;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

/**
 * App settings, the info screen with its pages, and the version screen, reached through the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest {

    /** IP, port and switches are kept; global fields locked until unlocked; language and design. */
    @Test
    public void settingsAreKeptLockedAndApplied() {
        // On the first visit after Full version the fields still take input; the lock shows only
        // once the screen is opened again.
        Device device = fullVersion();
        device.type("ip_edittext", "10.0.0.5");
        device.type("port_edittext", "4711");
        device.tap("gc_list_auto_reload_switch");
        device.tap("show_eft_switch");

        // texts renders an edit field as its value in brackets and a switch as (on) or (off)
        // before its label.
        reopenSettings(device);
        assertTrue(device.texts().containsAll(Arrays.asList("[10.0.0.5]", "[4711]",
                "(on) Reload table list automatically", "(off) Show EFT button", "(off) Edit global settings")));
        assertFalse(view(device, "ip_edittext").isEnabled());
        device.tap("edit_settings_switch");
        // Cancel on the unlock question leaves the switch off and the fields disabled.
        device.tap("Cancel");
        assertTrue(device.texts().contains("(off) Edit global settings"));
        assertFalse(view(device, "ip_edittext").isEnabled());
        device.tap("edit_settings_switch");
        assertTrue(device.texts().contains("Unlock the connection settings for editing?"));
        device.tap("OK");
        assertTrue(view(device, "ip_edittext").isEnabled());

        // Kept to prove that the language change builds a new activity rather than updating this
        // one.
        Activity shown = device.top();
        // The spinner's id is used exactly as it is named in the layout.
        device.select("language_spinnerpinner", "German");
        assertNotSame("the screen is recreated", shown, device.top());
        assertEquals("de", device.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The unlocked switch is restored on the new screen without raising the unlock question.
        assertNull("the recreated switch does not ask to unlock again", device.topDialog());
        assertTrue(device.texts().containsAll(Arrays.asList("(off) Globale Einstellungen bearbeiten", "Sprache", "Deutsch")));

        // The recreated screen shows the switch off, so the design choice needs a fresh unlock
        // first.
        device.tap("edit_settings_switch");
        device.tap("OK");
        device.tap("switch_design_txt");
        device.tap("Dunkel");
        // OK applies Dunkel, and the top activity's configuration then reports night mode.
        device.tap("OK");
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                device.top().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertNull("nor after a design change", device.topDialog());

        // Leaving for Info and coming back by the German drawer label checks that the language was
        // stored, not just applied.
        device.openDrawer();
        device.tap("Info");
        device.openDrawer();
        device.tap("Einstellungen");
        assertTrue(device.texts().contains("Deutsch"));
        device.tap("edit_settings_switch");
        device.tap("OK");
        device.tap("switch_design_txt");
        // The design dialog opens with the stored choice checked.
        assertEquals("Dunkel", checkedChoice(device));
        // back to the system design, so no later test inherits the night mode
        device.tap("Systemeinstellung");
        device.tap("OK");
        // The choice sets the app-wide default night mode, which is why it has to be set back
        // here.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** The lock covers the connection and display settings; the waiter's own settings stay editable. */
    @Test
    public void lockCoversOnlyGlobalFields() {
        Device device = fullVersion();
        device.type("ip_edittext", "10.0.0.5");
        reopenSettings(device);
        // Device.type is expected to fail with an AssertionError once the port field is locked.
        assertThrows(AssertionError.class, () -> device.type("port_edittext", "4711"));
        // Connection and display settings, the design picker included, are disabled while global
        // editing is off.
        for (String locked : Arrays.asList("ip_edittext", "port_edittext", "language_spinnerpinner", "vpos_switch",
                "gc_auto_close_switch", "gc_list_auto_reload_switch", "direct_sales_switch", "show_eft_switch", "switch_design_txt")) {
            assertFalse(locked, view(device, locked).isEnabled());
        }
        // The waiter's own switches and the unlock switch itself stay usable.
        for (String free : Arrays.asList("plu_switch", "change_calculator_switch", "edit_settings_switch")) {
            assertTrue(free, view(device, free).isEnabled());
        }
    }

    /** Each info button opens its page, the version screen, the tutorial or the mail chooser. */
    @Test
    public void infoButtonsOpenTheirPages() {
        Device device = fullVersion();
        device.openDrawer();
        device.tap("Info");

        // Pages come from bundled assets or web addresses, in their English form; all but the
        // changelog carry the app name as title.
        assertPage(device, "btn_term_of_use", "file:///android_asset/termsofuse_en.html", "Duratec");
        assertPage(device, "btn_info_imprint", "https://www.alpha-pos.example/en/imprint/", "Duratec");
        assertPage(device, "btn_info_changelog", "file:///android_asset/changelog/changelog_en.html", "Changelog");
        assertPage(device, "btn_info_licences", "file:///android_asset/licence.html", "Duratec");
        assertPage(device, "btn_data_protection", "https://www.alpha-pos.example/en/data-protection/", "Duratec");

        // Version and tutorial are their own activities; back returns to the info screen each
        // time.
        device.tap("btn_version");
        assertTrue(device.top() instanceof VersionActivity);
        device.back();
        device.tap("btn_tutorial");
        assertTrue(device.top() instanceof TutorialActivity);
        device.back();

        // Feedback leaves the app: the last outgoing intent is a chooser carrying a SENDTO mail
        // intent in EXTRA_INTENT.
        device.tap("btn_info_feedback");
        List<Intent> outside = device.outsideIntents();
        Intent mail = outside.get(outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        // The info screen stays on top, since the mail intent was handed outside the app.
        assertTrue(device.texts().contains("Changelog"));
    }

    /** The version screen shows the app id and the version name. */
    @Test
    public void versionShowsAppIdAndVersion() {
        Device device = fullVersion();
        device.openDrawer();
        device.tap("Connection");
        device.openDrawer();
        device.tap("Info");
        device.tap("btn_version");

        // The app id is read from preferences so the shown list can be compared exactly; it must
        // not be empty for that comparison to prove anything.
        String appId = new SharedPreferencesManager(RuntimeEnvironment.getApplication()).loadAppId();
        assertFalse(appId.isEmpty());
        assertEquals("Version", device.title());
        // Texts come in layout order: the title, then a label and value for the app id and for the
        // version.
        assertEquals(Arrays.asList("Version", "App ID", appId, "Version", "Version 2.7.9"), device.texts());
    }

    // ---------------------------------------------------------------------------------- helpers

    /** A first start through the terms and Full version, which lands on the settings screen. */
    private static Device fullVersion() {
        // A fresh launch shows the terms dialog first; Accept closes it and Full version leaves
        // the splash screen.
        Device device = Device.start();
        device.tap("Accept");
        device.tap("Full version");
        return device;
    }

    /** Leaves the settings screen for another drawer screen and comes back. */
    private static void reopenSettings(Device device) {
        // The drawer labels are English, so this works only while the language has not been
        // switched to German.
        device.openDrawer();
        device.tap("Info");
        device.openDrawer();
        device.tap("Settings");
    }

    /**
     * Taps the button, checks the web view's address and the screen title, then goes back so the
     * next call starts from the info screen again.
     */
    private static void assertPage(Device device, String button, String url, String title) {
        device.tap(button);
        assertTrue(device.top() instanceof WebviewActivity);
        assertEquals(url, ((WebView) view(device, "term_of_use_view")).getUrl());
        assertEquals(title, device.title());
        device.back();
    }

    /**
     * Reads the checked row of the dialog on top, the design picker here, as its shown label.
     */
    private static String checkedChoice(Device device) {
        AlertDialog dialog = (AlertDialog) device.topDialog();
        int checked = dialog.getListView().getCheckedItemPosition();
        return String.valueOf(dialog.getListView().getItemAtPosition(checked));
    }

    /**
     * The id is resolved from its name at run time on the activity on top, so it follows whatever
     * screen the last step left showing.
     */
    private static View view(Device device, String idName) {
        Activity activity = device.top();
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }
}
