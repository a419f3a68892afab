/*
 * Shows a swipeable pager with a receipt page at position 0 followed by product group tabs, and
 * handles closing the table on back press. onCreate fills the static tables CONTENTIDS,
 * CONTENTTITLEIDS and CONTENTTITLES from stored settings and database lookups, and getTitle and
 * getTitleResourceId read them by position. onActivityCreated connects the pager to PagerAdapter
 * and the tab indicator; a page change listener saves the selected tab, then resumes the new child
 * fragment and pauses the old one. On back press, startConnection records msgClass and shows a
 * progress dialog; the connect callback sends the close request, and the reply or error callback
 * runs on the UI thread to close the dialog and either finish the activity or show an alert.
 */
package de.miritra.duratec.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.viewpagerindicator.TabPageIndicator;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.ui.adapter.PagerAdapter;
import de.miritra.duratec.ui.view.DeactivatableViewPager;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.IOnBackPressed;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Main fragment with receipt and selwins
 */
public class PagerFragment extends Fragment implements IOnBackPressed, TCPListener {
    private static final String TAG = "PagerFragment";

    @BindView(R.id.voucherPager)
    DeactivatableViewPager voucherPager;
    @BindView(R.id.indicator)
    TabPageIndicator indicator;
    /**
     * Content id per pager position: 0 for the receipt, Integer.MAX_VALUE - 1 for favorites,
     * otherwise a SelWin number; onCreate replaces the array, and since it is static the new
     * layout outlives this instance.
     */
    public static int[] CONTENTIDS = {0, 1, 2, 3}; // Default, should replaced with database results
    /**
     * String resource per position; in the buttons branch of onCreate it keeps its old length and
     * only index 0 and the favorites index are overwritten.
     */
    private static int[] CONTENTTITLEIDS = {
            R.string.NAVIGATION_RECEIPT,
            R.string.NAVIGATION_DRINKS,
            R.string.NAVIGATION_FOODS,
            R.string.NAVIGATION_MISC
    };
    /**
     * Text title per position; a null entry means no text title is stored for that position.
     */
    private static String[] CONTENTTITLES = {
            null,
            null,
            null,
            null
    };
    public PagerAdapter adapter;

    private SharedPreferencesManager sharedPreferencesManager;

    public static PagerFragment newInstance() {
        return new PagerFragment();
    }

    private Unbinder unbinder;
    private TCPCommunicator tcpClient;
    private ProgressDialog progressDialog;
    /**
     * Class name of the pending server request, set by startConnection and compared in every TCP
     * callback and in the error dialog's dismiss listener.
     */
    private String msgClass;

    /**
     * Only the upper bound is checked, so a position at or past the length, for example 5 with
     * four entries, gets NAVIGATION_MISC, while a negative position throws.
     */
    public static int getTitleResourceId(int position) {
        if (position < CONTENTTITLEIDS.length) {
            return CONTENTTITLEIDS[position];
        }
        return R.string.NAVIGATION_MISC;
    }

    /**
     * Out-of-range positions yield null, just like positions that have no text title.
     */
    public static String getTitle(int position) {
        if (position < CONTENTTITLES.length) {
            return CONTENTTITLES[position];
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        setHasOptionsMenu(true);

        // Get titles
        sharedPreferencesManager = new SharedPreferencesManager(null);
        // With buttons configured, the stored button value is parsed as a SelWin number and its
        // PLU links decide the tabs.
        if (sharedPreferencesManager.hasButtons()) {
            String mButtons = sharedPreferencesManager.loadButtonsValue();
            List<SelWinPluLink> selWinPluLinks = null;
            DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(getActivity());
            DbSelWin dbSelWin = new DbSelWin(getActivity());
            // Counting starts at 1 for the receipt tab, and each link whose PLU number, with
            // asterisks removed, resolves to a SelWin adds one; for example, three links with two
            // resolving plus favorites gives 1 + 2 + 1 = 4 tabs.
            int nrOfGroups = 1;
            try {
                selWinPluLinks = dbSelWinPluLink.getAllBySelWinNo(Integer.parseInt(mButtons.trim()));
                for (int i = 0; i < selWinPluLinks.size(); i++) {
                    SelWin selWin = dbSelWin.getOne(selWinPluLinks.get(i).getPluno().replace("*", ""));
                    if (selWin != null) {
                        nrOfGroups++;
                    }
                }
            } catch (Throwable e) {
                // Any failure, such as a non-numeric button value, leaves only the receipt tab and
                // an empty link list, so the title loop below runs zero times.
                Log.e(TAG, "invalid mButtons " + mButtons, e);
                selWinPluLinks = new ArrayList<>();
                nrOfGroups = 1;
            }

            if (sharedPreferencesManager.loadHasFavorites()) {
                nrOfGroups++;
            }

            // Build CONTENTTITLES
            CONTENTTITLES = new String[nrOfGroups];
            // Both arrays are sized to nrOfGroups, so the filling loop must skip exactly the links
            // the counting loop skipped.
            CONTENTIDS = new int[nrOfGroups];
            CONTENTTITLEIDS[0] = R.string.NAVIGATION_RECEIPT;
            CONTENTIDS[0] = 0;
            int i = 1;

            if (sharedPreferencesManager.loadHasFavorites()) {
                CONTENTTITLEIDS[i] = R.string.NAVIGATION_FAVORITES;
                // Favorites always take position 1, directly after the receipt, with the fixed id
                // Integer.MAX_VALUE - 1.
                CONTENTIDS[i] = Integer.MAX_VALUE - 1;
                i++;
            }

            // This repeats the lookup and null filter of the counting loop, so i ends at
            // nrOfGroups as long as getOne answers the same both times.
            for (int j = 0; j < selWinPluLinks.size(); j++) {
                SelWin selWin = dbSelWin.getOne(selWinPluLinks.get(j).getPluno().replace("*", ""));
                if (selWin != null) {
                    String name = selWin.getName();
                    if (name == null) {
                        name = "";
                    }
                    // In Duratec mode a SelWin named $$MISC gets the localized misc title; every
                    // other group uses its short name.
                    if (sharedPreferencesManager.isDuratec() && name.equals("$$MISC")) {
                        CONTENTTITLES[i] = getActivity().getString(R.string.NAVIGATION_MISC);
                    } else {
                        CONTENTTITLES[i] = selWin.getShortName();
                    }
                    CONTENTIDS[i] = selWin.getNumber();
                    i++;
                }
            }
        } else {
            // Without buttons, the four default tabs are restored, because the static arrays may
            // still hold a button layout from an earlier instance.
            CONTENTTITLEIDS = new int[]{
                    R.string.NAVIGATION_RECEIPT,
                    R.string.NAVIGATION_DRINKS,
                    R.string.NAVIGATION_FOODS,
                    R.string.NAVIGATION_MISC
            };
            CONTENTIDS = new int[]{0, 1, 2, 3};
            CONTENTTITLES = new String[]{
                    null,
                    null,
                    null,
                    null
            };
            JSONArray jsonArray = sharedPreferencesManager.loadDuratecGroupNames();
            // Stored group names replace the titles, with one extra slot so that index 0 stays
            // null for the receipt; three names give four entries, while CONTENTIDS keeps its four
            // defaults.
            if (jsonArray != null && jsonArray.length() > 0) {
                CONTENTTITLES = new String[jsonArray.length() + 1];
                for (int i = 0; i < jsonArray.length(); i++) {
                    CONTENTTITLES[i + 1] = jsonArray.optString(i, null);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        // The Unbinder is kept so that onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view); // Configure ButterKnife (Field injection)

        voucherPager.setPagingEnabled(true); // Enable the page switching

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Reset selected tab when leaving the workspace
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Saving tab 0 makes the next view start on the receipt page.
        sharedPreferencesManager.saveSelectedTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switch to last active tab (saved by the onPageChangeListener in onActivityCreated)
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        final int pos = sharedPreferencesManager.loadSelectedTab();

        // The switch is handed from a background thread back to the UI thread, so setCurrentItem
        // runs only after onResume has returned.
        if (voucherPager.getCurrentItem() != pos) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voucherPager.setCurrentItem(pos);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is consumed only when onBackPressed returns true; otherwise control falls through
        // to the superclass.
        switch (id) {
            case android.R.id.home:
                if (onBackPressed()) {
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Connect adapter to voucherPager & Show indicator
        adapter = new PagerAdapter(getActivity());
        // The adapter is created here rather than in onCreateView, and the indicator must be given
        // the pager after the adapter is set.
        voucherPager.setAdapter(adapter);
        indicator.setViewPager(voucherPager);

        // Resume the new tab and pause the old one on page change
        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        voucherPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                int oldPosition = sharedPreferencesManager.loadSelectedTab();
                // Reselecting the stored tab only resumes it; nothing is saved or paused.
                if (oldPosition == position) {
                    onResumeFragments(oldPosition, position);
                } else {
                    // The new position is saved first, then the new page is resumed and the old
                    // one paused, in that order.
                    sharedPreferencesManager.saveSelectedTab(position);
                    onResumeFragments(oldPosition, position);
                    onPauseFragments(oldPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Position 1 is the favorites page when favorites and buttons are both on, so it
                // gets no category reload; the receipt at 0 is ignored too.
                if (position == 1 && sharedPreferencesManager.loadHasFavorites() && sharedPreferencesManager.hasButtons()) {
                    // Favorites tab has no category fragment
                } else if (position > 0) {
                    CategoryFragment fragment = (CategoryFragment) adapter.getItemFromFragmentManager(position);
                    if (fragment != null) {
                        fragment.reloadCategories();
                    }
                }
            }
        });
    }

    /**
     * Assumes the layout: 0 receipt, 1 favorites when enabled (only the register's button tabs
     * add it, not the four fixed tabs), every other position a CategoryFragment.
     */
    public void onResumeFragments(int oldPosition, int newPosition) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The favorites page is resumed and the receipt view paused, so two child fragments change
        // state on this one switch.
        if (newPosition == 1 && sharedPreferencesManager.loadHasFavorites() && sharedPreferencesManager.hasButtons()) {
            CategoryDetailFragment categoryDetailFragment = (CategoryDetailFragment) adapter.getItemFromFragmentManager(newPosition);
            if (categoryDetailFragment != null) {
                categoryDetailFragment.onResume();
            }

            ReceiptFragment receiptFragment = (ReceiptFragment) adapter.getItemFromFragmentManager(0);
            if (receiptFragment != null) {
                receiptFragment.onPauseView();
            }
        } else if (newPosition > 0) {
            CategoryFragment fragment = (CategoryFragment) adapter.getItemFromFragmentManager(newPosition);
            if (fragment != null) {
                fragment.reloadCategories();
                fragment.onTabSelected();
            }
        } else if (oldPosition > 0 && newPosition == 0) {
            ReceiptFragment fragment = (ReceiptFragment) adapter.getItemFromFragmentManager(newPosition);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }

    /**
     * Only the receipt and favorites pages are paused; leaving a category page triggers nothing.
     */
    public void onPauseFragments(int oldPosition) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        if (oldPosition == 0) {
            ReceiptFragment fragment = (ReceiptFragment) adapter.getItemFromFragmentManager(oldPosition);
            if (fragment != null) {
                fragment.onPauseView();
            }
        } else if (oldPosition == 1 && sharedPreferencesManager.loadHasFavorites() && sharedPreferencesManager.hasButtons()) {
            CategoryDetailFragment categoryDetailFragment = (CategoryDetailFragment) adapter.getItemFromFragmentManager(oldPosition);
            if (categoryDetailFragment != null) {
                categoryDetailFragment.onPauseView();
            }
        }
    }

    /**
     * Disable the page switching in the pager
     */
    public void disablePager() {
        voucherPager.setPagingEnabled(false); // Disable scrolling between the tabs
        // Both the view and the adapter get the flag, and notifyDataSetChanged makes the pager
        // query the adapter again.
        adapter.setPagingEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Enable the page switching in the pager
     */
    public void enablePager() {
        voucherPager.setPagingEnabled(true); // Enable scrolling between the tabs
        // Mirrors disablePager, restoring swiping in the view and in the adapter.
        adapter.setPagingEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the field set in onCreate; true means a close request was started, and false lets the
     * caller handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        // Auto-close applies only when the automatic close option is on and a table is active.
        if (sharedPreferencesManager.loadIsGcAutomaticCloseActive() && sharedPreferencesManager.loadIsTableActive()) {
            // Closing is allowed when direct sale is off, or when the receipt has no new bookings;
            // otherwise a toast explains why and back is not consumed.
            if (!sharedPreferencesManager.loadIsDirectSaleActive() || !new DbReceipt(MainApplication.getMainApplicationContext()).hasNewBookings()) {
                startConnection(MCCloseGC.msgClassName, getContext().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
            } else {
                Toast.makeText(getActivity(), R.string.TOAST_AUTO_CLOSE_GC_NOT_POSSIBLE, Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Send message to server to close gc.
     */
    private void closeGC() {
        // Runs from onTCPConnectionStatusChanged once the connection made in startConnection is
        // up.
        MCCloseGC mcCloseGC = new MCCloseGC(MainApplication.getMainApplicationContext());

        tcpClient.writeToServer(mcCloseGC.getJsonBytes());
    }

    /**
     * Process the close gc reply message.
     *
     * @param jsonMessage received message.
     */
    private void processCloseGcReply(String jsonMessage) {
        // The dialog is closed before the attachment check, so it does not stay open when the
        // fragment has left.
        closeProgressDialog();

        AppTracking.getInstance().addParameter(true, "ma_auto_close", "ma_close_gc");

        MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(MainApplication.getMainApplicationContext()).setJsonString(jsonMessage);

        // The reply is dropped if the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        // Handle error messages
        if (mcCloseGCReply.getErrCode() > 0) {
            // A positive error code shows an alert, whose dismiss listener then finishes the
            // activity for a close request.
            handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
            return;
        }

        // A successful close ends the activity.
        getActivity().finish();
    }

    /**
     * An error code of 0 gives a plain title, and any other code is appended, for example "Error
     * 7".
     */
    public void handleErrorMessage(String error, int errCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);

        if (errCode == 0) {
            builder.setTitle(R.string.ALERT_ERROR);
        } else {
            builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
        }

        builder.setMessage(error);
        builder.setCancelable(true);
        builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK), (dialogInterface, i) -> {
            // cancel
        });

        // For a failed close request, dismissing the alert shows a toast and finishes the
        // activity, so the user leaves this screen either way.
        builder.setOnDismissListener(dialog -> {
            if (MCCloseGC.msgClassName.equals(msgClass)) {
                Toast.makeText(getActivity(), R.string.TOAST_AUTO_CLOSE_GC_NOT_POSSIBLE, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The button exists only after show, which is why the colour is set here.
        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(getActivity().getResources().getColor(R.color.primary));
    }

    @Override
    public void onTCPMessageRecieved(final ArrayList<String> jsonMessages) {
        // Empty batches are ignored, and only the first message is ever processed.
        if (jsonMessages == null || jsonMessages.size() == 0) {
            return;
        }

        try {
            // requireActivity throws IllegalStateException when the fragment is detached, which
            // the catch below swallows.
            requireActivity().runOnUiThread(() -> {
                tcpClient = null;

                // Do something with the answer (will be executed in the UI-Thread)
                if (MCCloseGC.msgClassName.equals(msgClass)) {
                    processCloseGcReply(jsonMessages.get(0));
                } else {
                    closeProgressDialog();
                }
            });
        } catch (IllegalStateException e) {
            // Exception occurred if the fragment is not attached to the activity anymore
            // Do nothing
        }
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnected) {
        // Only a successful connection with a pending close request triggers sending.
        if (isConnected) {
            if (msgClass != null) {
                if (MCCloseGC.msgClassName.equals(msgClass)) {
                    closeGC();
                }
            }
        }
    }

    @Override
    public void onTCPErrorRecived(final String error, final int errCode) {
        try {
            // Errors are handled on the UI thread like replies: the client reference is cleared,
            // the dialog closed and the alert shown.
            requireActivity().runOnUiThread(() -> {
                tcpClient = null;

                // Do something with the answer (will be executed in the UI-Thread)
                if (getActivity() == null) {
                    return;
                }

                closeProgressDialog();
                handleErrorMessage(error, errCode);
            });
        } catch (IllegalStateException e) {
            // Exception occurred if the fragment is not attached to the activity anymore
            // Do nothing
        }
    }

    /**
     * Close the progress dialog, which is shown while waiting for answer
     */
    private void closeProgressDialog() {
        // Each guard makes a repeated or late call a no-op, and dismissing clears the reference.
        if (progressDialog == null) return;
        if (!progressDialog.isShowing()) return;
        if (getActivity() == null) return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Start connection
     */
    private void startConnection(String msgClass, String progressMessage) {
        // msgClass is stored first, so that the demo handler and the TCP callbacks see the current
        // request.
        this.msgClass = msgClass;

        // Simulate the server in demo mode
        if (sharedPreferencesManager.loadIsDemoModeActive()) {
            // Demo mode skips the dialog and the network entirely.
            demoModeHandler();
            return;
        }

        // Show progress dialog
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Start connection to the server
        tcpClient = TCPCommunicator.getInstance();
        // The listener is registered before init, so the connection callback reaches this
        // fragment.
        tcpClient.addListener(this);
        tcpClient.init(
                sharedPreferencesManager.loadIP(),
                sharedPreferencesManager.loadClientHandlerPort(),
                getActivity()
        );
    }

    /**
     * Simulate actions on server when demo mode is active.
     */
    private void demoModeHandler() {
        // Create DemoHelper object for answers
        DemoHelper demoHelper = new DemoHelper(getActivity());

        // Check message class type and process message
        // Close gc
        if (MCCloseGC.msgClassName.equals(msgClass)) {
            // The demo helper stands in for the server reply, and the activity finishes without
            // the progress dialog.
            demoHelper.closeGC();
            getActivity().finish();
        }
    }
}
