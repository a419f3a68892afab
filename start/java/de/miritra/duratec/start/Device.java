/*
 * Runs the app under Robolectric as the only thing a person holds: start() resets what earlier
 * runs left in the shared process, fakes the hardware and launches the launcher, and every step
 * method (tap, type, menu, back, scan, say and the rest) ends in settle(). settle() drives the
 * main looper and, on each pass, performs the host's duties through launch,
 * startRequestedActivities and finishFinishedActivities. Those three keep the stack of Entry
 * records in step with what the activities asked for. The reading methods (texts, title, describe)
 * walk the top dialog's or top activity's view tree with the same shown() test that find uses, so
 * a step can only reach what describe prints.
 */
package de.miritra.duratec.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.ccv.payment.printservice.DirectPrintService;
import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.MainApplication;
import de.miritra.duratec.ui.activity.SplashscreenActivity;
import de.miritra.duratec.util.tcp.BonvitoServer;

/**
 * The host's part of running the app under Robolectric as a device would: it launches the launcher
 * activity, starts the activities the app asks for, hands results back, finishes what the app
 * finishes, and lets a caller tap, type, choose menu items and press back. After each step it waits
 * until the app is quiet (main looper idle, no progress dialog, no pending start).
 */
public final class Device {

    /**
     * A quiet period must last this long in wall time before settle returns; a single idle pass is
     * not enough, because background threads such as the register connection may post work a
     * little later.
     */
    private static final long QUIET_MILLIS = 250;
    /**
     * Upper bound for settle and for waiting on a camera frame request; settle just returns when
     * it runs out, while awaitPreviewCallback fails.
     */
    private static final long MAX_WAIT_MILLIS = 20000;

    /**
     * One started activity: its controller drives the lifecycle, and caller plus requestCode say
     * where a result goes once it finishes.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that started this one for a result, or null for the launcher;
         * finishFinishedActivities only delivers a result when this entry is the one uncovered.
         */
        final Entry caller;
        /**
         * The code passed to startActivityForResult, or -1 when no result is wanted (the launcher
         * is started with -1), so that no onActivityResult is sent.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The back stack, bottom first; the last entry is the resumed screen that top() returns.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Intents for components outside the app's package, or with no component, are recorded here
     * instead of being started.
     */
    private final List<Intent> outsideIntents = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    /**
     * Cursor into toasts: describe prints the toasts from here on and then moves it to the end, so
     * each toast is reported once.
     */
    private int toastsSeen;
    /**
     * Cursor into outsideIntents, moved forward by describe in the same way as toastsSeen.
     */
    private int intentsSeen;
    /**
     * The recognizer that say last answered; a second say on the same one fails until the app
     * creates a new recognizer.
     */
    private SpeechRecognizer heard;

    /** A device with Wi-Fi and every permission of the app granted, on which the launcher runs. */
    public static Device start() {
        // The static resets below must run before the launcher starts, because MainApplication and
        // the first activity pick up these statics as soon as they run.
        Device device = new Device();
        // Robolectric keeps the app's statics between tests; a fresh device's process has no
        // database helper yet (else it would go on writing the previous run's database).
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        // Nor activities: AppCompat would recreate the earlier runs' ones too on a design change.
        ReflectionHelpers.<ArraySet<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        // This is the same Application object that Robolectric gives every run in the process,
        // which is why the listener and handler chains below can hold entries from earlier runs.
        Application app = RuntimeEnvironment.getApplication();
        // Nor do the applications of earlier runs listen to the app's own server.
        List<?> listeners = ReflectionHelpers.getField(BonvitoServer.getInstance(), "listeners");
        // The list is locked while it is filtered because the server's threads may walk it at the
        // same moment.
        synchronized (listeners) {
            // Only the current application stays a listener, so messages from the app's server
            // reach one handler and not every earlier run's as well.
            listeners.removeIf(listener -> listener != app);
        }
        // The app sees a connected Wi-Fi network; without it, connection checks would treat the
        // device as offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A fresh process's app passes crashes on to the process's handler, not to earlier runs' apps.
        Thread.UncaughtExceptionHandler prior = ReflectionHelpers.getField(app, "defaultUncaughtExceptionHandler");
        // Each run's MainApplication may have wrapped the previous one as its handler; the loop
        // walks that chain until it reaches the first handler that is not an app.
        while (prior instanceof MainApplication) {
            // The next handler in the chain is read from the same private field of the wrapped
            // MainApplication.
            prior = ReflectionHelpers.getField(prior, "defaultUncaughtExceptionHandler");
        }
        // When nothing sits beneath the chain, a handler that prints the stack trace is used
        // instead, so a crash is still visible.
        ReflectionHelpers.setField(app, "defaultUncaughtExceptionHandler",
                prior != null ? prior : (Thread.UncaughtExceptionHandler) (thread, e) -> e.printStackTrace());
        // A device plays any sound it is given (the scanner beeps).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Both permissions are granted in advance, so the scanner and voice ordering never stop on
        // a permission dialog that the host could not answer.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // A back camera (the scanner's), a speech recognition service (voice ordering) and the
        // payment terminal's print service, as on the waiters' phones.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The camera feature flag goes with the camera info registered above; checks on either the
        // feature or the camera count find a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A resolvable RecognitionService intent is what lets
        // SpeechRecognizer.isRecognitionAvailable report true under Robolectric.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "device.speech";
        recognizer.serviceInfo.name = "device.speech.RecognitionService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        // Binding to the print service's component returns the binder of a real DirectPrintService
        // built by Robolectric, so printing goes through that service's own code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("de.ccv.payment.printservice",
                DirectPrintService.class.getName()), Robolectric.setupService(DirectPrintService.class).onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashscreenActivity.class);
        // The launcher has no caller and a request code of -1, so nothing is ever handed back when
        // it finishes.
        device.launch(launcher, null, -1);
        device.settle();
        return device;
    }

    /**
     * Null once the last activity has finished; describe checks for this, while most step methods
     * assume a screen exists.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The intents the app sent outside itself (browser, mail chooser, other apps), oldest first. */
    public List<Intent> outsideIntents() {
        // The live list is returned, not a copy; describe reads it through intentsSeen.
        return outsideIntents;
    }

    /** The toasts shown so far, oldest first. */
    public List<String> toasts() {
        return toasts;
    }

    /** Runs the app until it is quiet. */
    public void settle() {
        // Each pass moves the looper's clock forward by 20 ms and then sleeps 10 ms of real time;
        // scheduled work such as a 500 ms delay is therefore reached after about 25 passes.
        long start = System.currentTimeMillis();
        long quietSince = -1;
        while (System.currentTimeMillis() - start < MAX_WAIT_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Drawers and texture surfaces are handled on every pass, because the app may open a
            // drawer or add a scanner view while settle is running.
            boolean sliding = top() != null && stepDrawers(top().getWindow().getDecorView());
            if (top() != null) {
                supplySurfaces(top().getWindow().getDecorView());
            }
            // The non-short-circuit | ensures both methods run on every pass, so a finish and a
            // new start in the same pass are both handled.
            boolean changed = startRequestedActivities() | finishFinishedActivities();
            collectToasts();
            // Any change, a sliding drawer, pending looper work or a progress dialog resets the
            // quiet timer; for example a progress dialog held for 3 s keeps settle going for about
            // 3.25 s.
            boolean busy = changed || sliding || !shadowOf(Looper.getMainLooper()).isIdle() || progressShowing();
            if (busy) {
                quietSince = -1;
            } else if (quietSince < 0) {
                // The first quiet pass only starts the clock, and a later pass must find things
                // still quiet 250 ms afterwards.
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MILLIS) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before returning, so the caller can still see
                // that the thread was interrupted.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------- steps

    /** Taps the view with this id name, or else the view showing this text (dialog first). */
    public void tap(String idOrText) {
        // A row of an AdapterView is clicked through the list, so the list's item listener fires;
        // other views get a normal click.
        View view = findEnabled(idOrText);
        if (!clickItem(view)) {
            // The text found is often a label inside a clickable container, so the nearest
            // clickable ancestor takes the click, and it must be enabled too.
            View clickable = enabled(clickableSelfOrParent(view), idOrText);
            clickable.performClick();
        }
        settle();
    }

    /**
     * Follows tap's order: an item long-click listener is tried first, then performLongClick on
     * the nearest clickable view.
     */
    public void longTap(String idOrText) {
        View found = findEnabled(idOrText);
        if (!longClickItem(found)) {
            View view = enabled(clickableSelfOrParent(found), idOrText);
            view.performLongClick();
        }
        settle();
    }

    /** Touches a field, so that it takes the focus, and replaces its text (id name, or the text or hint it shows). */
    public void type(String idOrText, String text) {
        View view = findEnabled(idOrText);
        // Focus is requested first because focus listeners may react to the field being entered,
        // just as a touch would trigger them.
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
    }

    /** Sends the keyboard's action (done, go, search) of a field. */
    public void imeAction(String idOrText) {
        TextView view = (TextView) find(idOrText);
        // The mask keeps only the action bits of imeOptions, such as IME_ACTION_DONE, and drops
        // the flag bits, which is the action code a keyboard sends.
        view.onEditorAction(view.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /** Chooses the spinner entry showing this text. */
    public void select(String spinnerId, String itemText) {
        // Entries are matched by String.valueOf, so an adapter of plain objects is compared by its
        // toString; the first equal entry wins.
        Spinner spinner = (Spinner) findEnabled(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(itemText)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry '" + itemText + "' in spinner " + spinnerId);
    }

    /** Chooses an item of the screen's options menu (id name or title); "home" is the Up button. */
    public void menu(String idOrTitle) {
        Activity activity = top();
        if ("home".equals(idOrTitle)) {
            // The Up button is a menu item with android.R.id.home and goes through the shadow's
            // clickMenuItem path.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle();
            return;
        }
        MenuItem item = findMenuItem(optionsMenu(activity), idOrTitle);
        if (item == null) {
            throw new AssertionError("no menu item '" + idOrTitle + "' on " + activity.getClass().getSimpleName());
        }
        // The activity gets the item first; only when it returns false does the menu perform the
        // item itself, which runs the item's own click listener or intent.
        if (!activity.onOptionsItemSelected(item)) {
            optionsMenu(activity).performIdentifierAction(item.getItemId(), 0);
        }
        settle();
    }

    /** The titles of the visible, enabled items of the screen's options menu. */
    public List<String> menuItems() {
        // This only collects titles and has no side effects; describe calls it on every screen.
        List<String> titles = new ArrayList<>();
        collectMenu(optionsMenu(top()), titles);
        return titles;
    }

    public void openDrawer() {
        // The id is looked up by name, and a screen without a view of that name, or with a view
        // that is not a DrawerLayout, fails the step.
        View found = top().findViewById(id("drawer_layout"));
        if (!(found instanceof DrawerLayout) || topDialog() != null) {
            throw new AssertionError(topDialog() != null ? "a dialog is showing" : "no drawer on " + top().getClass().getSimpleName());
        }
        DrawerLayout drawer = (DrawerLayout) found;
        // Opened without animation, so the drawer is already visible when settle's drawer stepping
        // runs.
        drawer.openDrawer(Gravity.START, false);
        settle();
    }

    /** Swipes the receipt line (or other list row) showing this text to the right. */
    public void swipe(String text) {
        // The walk upward records in row the ancestor that sits directly below the RecyclerView,
        // which is the item view whose holder is needed.
        View view = find(text);
        RecyclerView list = null;
        View row = view;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof RecyclerView) {
                list = (RecyclerView) p;
                break;
            }
            row = (View) p;
        }
        if (list == null) {
            throw new AssertionError("'" + text + "' is not in a list");
        }
        // getChildViewHolder needs that direct child; passing the inner text view would fail.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // Only the first ItemTouchHelper attached to the list is used; its callback is read
            // from the helper's private field.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(list.getItemDecorationAt(i), "mCallback");
                // onSwiped is called directly with RIGHT, skipping the drag gesture and any check
                // of the allowed swipe directions.
                callback.onSwiped(holder, ItemTouchHelper.RIGHT);
                settle();
                return;
            }
        }
        throw new AssertionError("the list of '" + text + "' cannot be swiped");
    }

    /** Scrolls the lists (ListView, GridView) of the screen, or dialog, until a row shows this text. */
    public void scrollTo(String text) {
        // Like find, only the top dialog is searched when one is showing; otherwise the screen is.
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        List<android.widget.AbsListView> lists = new ArrayList<>();
        collectLists(root, lists);
        for (android.widget.AbsListView list : lists) {
            // Rows are selected one position at a time until the text appears among the list's
            // shown children, with a settle after each so the adapter can lay out new rows.
            for (int i = 0; i < list.getCount() && findText(list, text) == null; i++) {
                list.setSelection(i);
                settle();
            }
            // The list has been walked through and still shows no such row; the next list is
            // tried.
            if (findText(list, text) != null) {
                return;
            }
        }
        throw new AssertionError("no list row shows '" + text + "' on " + describe());
    }

    /**
     * Hidden views and closed drawers are skipped, and lists nested inside another list are not
     * collected.
     */
    private static void collectLists(View view, List<android.widget.AbsListView> lists) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof android.widget.AbsListView) {
            lists.add((android.widget.AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** Presses back: a showing dialog is cancelled first. */
    public void back() {
        // The dialog takes the back press first, as a real back key would reach it before the
        // activity.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /**
     * Holds this code before the camera: the ZXing writer draws it as a QR code into the scanner's
     * framing rectangle of a preview frame of the camera's preview size, which goes to the preview
     * callback the scanner asked for (one frame, as with a one-shot callback).
     */
    public void scan(String code) throws Exception {
        // Only the first CameraPreview in the screen's tree is used; dialogs are not searched.
        CameraPreview preview = find(top().getWindow().getDecorView(), CameraPreview.class);
        if (preview == null || !preview.isPreviewActive()) {
            throw new AssertionError("no camera preview on " + top().getClass().getSimpleName());
        }
        // The Camera object is read through the preview's camera instance and its private camera
        // manager field.
        Camera camera = ((CameraManager) field(preview.getCameraInstance(), "cameraManager")).getCamera();
        // The shadow stores the preview callback the scanner registered, and that is where the
        // frame is delivered.
        ShadowCamera shadow = Shadow.extract(camera);
        Camera.PreviewCallback callback = awaitPreviewCallback(shadow);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame: width*height luminance bytes followed by half as many chroma bytes;
        // for a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The luminance plane is filled with 255, a white background for the dark QR modules.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // The chroma bytes are set to 128, the neutral value, so the frame carries no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        Rect rect = preview.getPreviewFramingRect();
        // The QR code is a square fitting the framing rectangle, because the scanner decodes only
        // that area.
        int side = Math.min(rect.width(), rect.height());
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become luminance 0, offset by the rectangle's corner: with
                    // width 640, rect.left 100 and rect.top 50, module (0,0) lands at byte
                    // 50*640+100 = 32100.
                    frame[(rect.top + y) * size.width + rect.left + x] = 0;
                }
            }
        }
        // The stored callback is cleared before the frame is delivered, so the wait below only
        // ends when the scanner registers a new callback after decoding.
        ReflectionHelpers.setField(shadow, "previewCallback", null);
        // The frame goes straight to the callback on this thread, as with a one-shot preview
        // callback.
        callback.onPreviewFrame(frame, camera);
        // the scanner has decoded the frame once it asks for the next one
        awaitPreviewCallback(shadow);
        settle();
    }

    /**
     * Polls the shadow's private callback field, idling the main looper between checks, because
     * the scanner registers its callback from work posted there.
     */
    private Camera.PreviewCallback awaitPreviewCallback(ShadowCamera camera) throws InterruptedException {
        long end = System.currentTimeMillis() + MAX_WAIT_MILLIS;
        Camera.PreviewCallback callback;
        // Fails after MAX_WAIT_MILLIS when the scanner never asks for a frame.
        while ((callback = ReflectionHelpers.getField(camera, "previewCallback")) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the camera is asked for no frame");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callback;
    }

    /**
     * Speaks this text to the recognizer the app is listening with: the recognition service
     * answers with it as a partial result (all of it stable), then as the final result.
     */
    public void say(String text) {
        // Only the most recently created recognizer is answered; an earlier one that is still
        // alive is ignored.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A recognizer that was destroyed, has not started listening or has already been answered
        // counts as not listening.
        if (recognizer == null || recognizer == heard || shadowOf(recognizer).isDestroyed()
                || shadowOf(recognizer).getLastRecognizerIntent() == null) {
            throw new AssertionError("nothing listens for speech");
        }
        heard = recognizer;
        Bundle partial = recognized(text);
        // An empty unstable part marks all of the partial text as stable.
        partial.putStringArrayList("android.speech.extra.UNSTABLE_TEXT", new ArrayList<>(List.of("")));
        // The partial result comes before the final one, in the order a recognition service sends
        // them.
        shadowOf(recognizer).triggerOnPartialResults(partial);
        shadowOf(recognizer).triggerOnResults(recognized(text));
        settle();
    }

    /**
     * A fresh bundle is built for each call, so the partial result's extra key does not appear in
     * the final result.
     */
    private static Bundle recognized(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    // ---------------------------------------------------------------------------------- reading

    /** The title of the resumed screen (its toolbar, else the activity title). */
    public String title() {
        Activity activity = top();
        int toolbarId = id("toolbar");
        // getIdentifier returns 0 when the app has no id named toolbar; the lookup is then
        // skipped.
        View toolbar = toolbarId == 0 ? null : activity.findViewById(toolbarId);
        // A toolbar with a null title falls back to the activity title, and a null activity title
        // becomes "".
        if (toolbar instanceof Toolbar && ((Toolbar) toolbar).getTitle() != null) {
            return ((Toolbar) toolbar).getTitle().toString();
        }
        return activity.getTitle() == null ? "" : activity.getTitle().toString();
    }

    /** The texts visible on the resumed screen (the dialog's when one shows). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = topDialog();
        // Assumes a resumed activity exists when no dialog is showing.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        collectTexts(root, texts);
        return texts;
    }

    /** Texts of the screen under any dialog. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        // Reads the activity's tree even while a dialog covers it; describe prints these texts
        // next to the dialog's.
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    public Dialog topDialog() {
        // Dialogs are searched from the most recently shown backwards, and the first that still
        // shows is treated as the top one, so dismissed dialogs are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What a person would see: screen, title, texts, dialog, new toasts and outside intents. */
    public String describe() {
        // describe also moves the toast and intent cursors forward, so calling it twice prints
        // each toast and intent only once.
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName())
                .append("  \"").append(activity == null ? "" : title()).append("\"\n");
        if (activity == null) {
            // With no activity, the menu, dialog, toasts and intents are not printed, and the
            // cursors do not move.
            return out.toString();
        }
        out.append("   screen: ").append(String.join(" | ", screenTexts())).append('\n');
        List<String> menu = menuItems();
        if (!menu.isEmpty()) {
            out.append("   menu:   ").append(String.join(" | ", menu)).append('\n');
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            out.append("   dialog: ").append(String.join(" | ", texts)).append('\n');
        }
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("   toast:  ").append(toasts.get(toastsSeen)).append('\n');
        }
        for (; intentsSeen < outsideIntents.size(); intentsSeen++) {
            Intent intent = outsideIntents.get(intentsSeen);
            out.append("   intent: ").append(intent.getAction()).append(' ').append(intent.getData());
            // For a chooser, the wrapped intent is shown beside the chooser's own action and data.
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (chosen != null) {
                out.append(" (").append(chosen.getAction()).append(' ').append(chosen.getData()).append(')');
            }
            out.append('\n');
        }
        return out.toString();
    }

    // ---------------------------------------------------------------------------------- host

    private void launch(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.getComponent();
        Application app = RuntimeEnvironment.getApplication();
        // Only explicit intents for this package are started; every other intent is recorded as
        // going outside the app.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outsideIntents.add(intent);
            return;
        }
        Class<? extends Activity> type;
        int launchMode;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // The manifest's launch mode is read from the package manager, and a missing class or
            // manifest entry fails the step.
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            launchMode = info.launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError("no activity " + component.getClassName(), e);
        }
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        // singleTask implies singleTop here; the intent flag FLAG_ACTIVITY_SINGLE_TOP also makes a
        // launch singleTop.
        boolean singleTop = singleTask || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // singleTask or CLEAR_TOP search for the newest instance of the same class; everything
        // above it is destroyed.
        if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == type) {
                    found = i;
                    break;
                }
            }
            if (found >= 0) {
                boolean wasTop = found == stack.size() - 1;
                // For example, with stack [A, B, C] and a CLEAR_TOP launch of B, C is destroyed,
                // leaving [A, B].
                while (stack.size() > found + 1) {
                    destroyTop();
                }
                Entry existing = stack.get(found);
                if (singleTop) {
                    if (wasTop) {
                        // The instance that was already on top is paused before it gets the
                        // intent, following the order Android uses for a resumed activity.
                        existing.controller.pause().newIntent(intent).resume();
                    } else {
                        // An instance that was covered is stopped, so it is restarted before
                        // onNewIntent.
                        existing.controller.restart().newIntent(intent).resume();
                    }
                    return;
                }
                // Without singleTop, CLEAR_TOP also destroys the found instance and a new one is
                // built below; [A, B, C] ends as [A, new B].
                destroyTop();
            }
        }
        Entry current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // A singleTop launch of the class already on top reuses that instance through onNewIntent
        // rather than stacking a second one.
        if (singleTop && current != null && current.activity().getClass() == type) {
            current.controller.pause().newIntent(intent).resume();
            return;
        }
        // An activity that is already finishing is left alone here; finishFinishedActivities will
        // tear it down.
        if (current != null && !current.activity().isFinishing()) {
            current.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The new entry is pushed before setup, because setup can start activities at once, and
        // those must find this entry as their caller.
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        // The old screen is stopped only after the new one has resumed, matching Android's order
        // of pause, new onResume, then onStop.
        if (current != null && !current.activity().isFinishing()) {
            current.controller.stop();
        }
    }

    private boolean startRequestedActivities() {
        boolean started = false;
        ShadowActivity.IntentForResult next;
        // Requests are taken from the current top each time, so an activity started here that
        // immediately starts another is handled in the same loop.
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            // The caller is the entry that made the request, recorded so its result can be
            // returned later.
            launch(next.intent, stack.get(stack.size() - 1), next.requestCode);
            started = true;
        }
        return started;
    }

    private boolean finishFinishedActivities() {
        boolean changed = false;
        // The stack is walked from the top down, so removing index i leaves the indexes still to
        // be visited unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            ShadowActivity shadow = shadowOf(entry.activity());
            // Result code and data are read before the activity is destroyed.
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            // An activity that destroyed itself already is only removed from the stack.
            if (!entry.activity().isDestroyed()) {
                if (wasTop) {
                    // Only the resumed top needs pause; covered activities are already stopped.
                    entry.controller.pause();
                }
                entry.controller.stop().destroy();
            }
            stack.remove(i);
            if (wasTop && !stack.isEmpty()) {
                Entry newTop = stack.get(stack.size() - 1);
                // The uncovered activity is restarted, receives its result, and then resumes,
                // which is Android's order for onActivityResult.
                newTop.controller.restart();
                // The result goes back only when the finishing activity was started for a result
                // and its caller is the activity now on top; otherwise it is dropped.
                if (entry.requestCode >= 0 && entry.caller == newTop) {
                    shadowOf(newTop.activity()).callOnActivityResult(entry.requestCode, resultCode, data);
                }
                newTop.controller.resume();
            }
        }
        return changed;
    }

    private void destroyTop() {
        Entry top = stack.remove(stack.size() - 1);
        // Assumes the removed activity is resumed or paused; the full pause, stop and destroy
        // sequence is run on it.
        top.controller.pause().stop().destroy();
    }

    private void collectToasts() {
        // The shadow keeps every toast ever shown; the ones not yet copied are converted, oldest
        // first, matched by index.
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toasts.size() < shown.size()) {
            android.widget.Toast toast = shown.get(toasts.size());
            // A plain text toast stores its text in a private field of its shadow.
            String text = (String) field(Shadow.extract(toast), "text");
            // A toast with its own view and no text is read through the same text walk as the
            // screen; an empty view gives "".
            if (text == null && toast.getView() != null) {
                List<String> texts = new ArrayList<>();
                collectTexts(toast.getView(), texts);
                text = String.join(" ", texts);
            }
            toasts.add(text);
        }
    }

    private boolean progressShowing() {
        Dialog dialog = topDialog();
        // Only a ProgressDialog on top counts as busy; other dialogs let settle finish.
        return dialog instanceof android.app.ProgressDialog;
    }

    /**
     * Robolectric draws no frames, so a drawer's open/close slide is stepped here as drawing would;
     * true while a drawer is still sliding.
     */
    private static boolean stepDrawers(View view) {
        boolean sliding = false;
        if (view instanceof DrawerLayout) {
            // computeScroll moves a settling drag helper one step forward, which a drawn frame
            // would otherwise do.
            view.computeScroll();
            // Each DrawerLayout has a left and a right helper, and either one in the settling
            // state means a slide is still running.
            sliding = ((ViewDragHelper) field(view, "mLeftDragger")).getViewDragState() == ViewDragHelper.STATE_SETTLING
                    || ((ViewDragHelper) field(view, "mRightDragger")).getViewDragState() == ViewDragHelper.STATE_SETTLING;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every DrawerLayout in the tree is stepped; the results are combined so that any
                // one sliding keeps settle busy.
                sliding |= stepDrawers(group.getChildAt(i));
            }
        }
        return sliding;
    }

    /**
     * Nor does it give a TextureView the surface that drawing would: a laid-out one that waits for
     * its surface gets one here (the scanner shows the camera preview on it).
     */
    private static void supplySurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            // A surface is supplied only once, and only after layout has given the view a size,
            // since the listener is passed that width and height.
            if (texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null
                    && texture.getWidth() > 0 && texture.getHeight() > 0) {
                // A SurfaceTexture created in single-buffer mode off, with no GL texture behind
                // it.
                SurfaceTexture surface = new SurfaceTexture(false);
                texture.setSurfaceTexture(surface);
                // The listener is called directly, as the framework would on attach, so the
                // scanner can open its preview.
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                supplySurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // ---------------------------------------------------------------------------------- views

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order; the first match is returned, even if it is hidden.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Returns 0 when the app declares no id of this name, which callers treat as "search by
        // text".
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Only one root is searched: the top dialog when one shows, otherwise the screen, so a view
     * under a dialog cannot be found.
     */
    private View find(String idOrText) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        } else {
            roots.add(top().getWindow().getDecorView());
        }
        int id = id(idOrText);
        for (View root : roots) {
            // An id match comes before a text match, so a name that is both an id and a shown text
            // finds the view with that id.
            View byId = id == 0 ? null : findShown(root, id);
            if (byId != null) {
                return byId;
            }
            View byText = findText(root, idOrText);
            if (byText != null) {
                return byText;
            }
        }
        // The failure message includes describe(), which also moves the toast and intent cursors
        // forward.
        throw new AssertionError("nothing shows '" + idOrText + "' on " + describe());
    }

    /** As find, but a disabled view takes no touch: the step fails. */
    private View findEnabled(String idOrText) {
        return enabled(find(idOrText), idOrText);
    }

    private View enabled(View view, String idOrText) {
        // Only the found view itself is checked, not its parents.
        if (!view.isEnabled()) {
            throw new AssertionError("'" + idOrText + "' is disabled");
        }
        return view;
    }

    private static View findShown(View view, int id) {
        // A hidden view hides its whole subtree, so its children are not searched.
        if (!shown(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // The text must match exactly; the hint is matched only while the field is empty, as
            // that is the only time a user sees it.
            if (text.contentEquals(tv.getText()) || (tv.getText().length() == 0 && tv.getHint() != null
                    && text.contentEquals(tv.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Visible, and not inside a closed navigation drawer. */
    private static boolean shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A DrawerLayout child with a gravity is a drawer panel and counts as shown only while the
        // drawer is visible; the content view has NO_GRAVITY and is not affected.
        if (view.getParent() instanceof DrawerLayout && view.getLayoutParams() instanceof DrawerLayout.LayoutParams
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
            return ((DrawerLayout) view.getParent()).isDrawerVisible(view);
        }
        return true;
    }

    private static View clickableSelfOrParent(View view) {
        // The walk stops at the root, whose parent is not a View; when nothing clickable is found,
        // the view itself is returned.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                return v;
            }
        }
        return view;
    }

    /** A row of a ListView/GridView/Spinner is tapped through its AdapterView. */
    private static boolean clickItem(View view) {
        // A clickable view outside an AdapterView row handles its own click; a clickable view that
        // is itself a row still goes through the list.
        if (view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            return false;
        }
        View row = view;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                // The row passed is the AdapterView's direct child, whose position the list knows.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return true;
            }
            // A clickable container between the text and the list takes the tap itself, so the
            // item click is not used.
            if (((View) p).isClickable() || ((View) p).hasOnClickListeners()) {
                return false;
            }
            row = (View) p;
        }
        return false;
    }

    /** A row of a ListView/GridView is long-pressed through its AdapterView's item long-click listener. */
    private static boolean longClickItem(View view) {
        // v starts at the found view and the loop stops at the root.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            // A long-clickable view inside the row handles its own long press.
            if (v.isLongClickable()) {
                return false;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                // When there is no listener, or the listener returns false, longTap falls back to
                // performLongClick.
                return listener != null && listener.onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            // An empty field shows its hint in brackets and a filled field its text in brackets;
            // an empty EditText with hint PIN prints "[PIN]".
            if (text.length() == 0 && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            } else if (view instanceof EditText) {
                text = "[" + text + "]";
            }
            // Text is trimmed and newlines become spaces, so a line of describe stays on one line.
            String shown = text.toString().trim().replace('\n', ' ');
            if (view instanceof CompoundButton) {
                // A CheckBox or Switch labelled Print shows as "(on) Print" or "(off) Print".
                shown = (((CompoundButton) view).isChecked() ? "(on) " : "(off) ") + shown;
            }
            // Views with no text are left out, but an empty EditText without a hint still gives
            // "[]".
            if (!shown.isEmpty()) {
                texts.add(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private Menu optionsMenu(Activity activity) {
        int toolbarId = id("toolbar");
        // With a toolbar, its menu is used, and the activity's options menu is ignored.
        View toolbar = toolbarId == 0 ? null : activity.findViewById(toolbarId);
        if (toolbar instanceof Toolbar) {
            return ((Toolbar) toolbar).getMenu();
        }
        // May be null when the activity has no options menu; findMenuItem and collectMenu return
        // nothing then.
        return shadowOf(activity).getOptionsMenu();
    }

    private MenuItem findMenuItem(Menu menu, String idOrTitle) {
        if (menu == null) {
            return null;
        }
        int id = id(idOrTitle);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // An id match or an exact title match; submenus are searched depth-first after their
            // parent item.
            if ((id != 0 && item.getItemId() == id) || (item.getTitle() != null && idOrTitle.contentEquals(item.getTitle()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem sub = findMenuItem(item.getSubMenu(), idOrTitle);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    private static void collectMenu(Menu menu, List<String> titles) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden or disabled items are left out, but the submenu of a visible item is listed
            // even when that item is disabled.
            if (item.isVisible() && item.isEnabled() && item.getTitle() != null) {
                titles.add(item.getTitle().toString());
            }
            if (item.isVisible() && item.hasSubMenu()) {
                collectMenu(item.getSubMenu(), titles);
            }
        }
    }

    private static Object field(Object target, String name) {
        // Private fields are looked up from the runtime class upwards, so a field declared in a
        // superclass, such as a shadow's parent class, is still found.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached when no class in the chain declares the field; the step fails with that name.
        throw new AssertionError("no field " + name);
    }
}
