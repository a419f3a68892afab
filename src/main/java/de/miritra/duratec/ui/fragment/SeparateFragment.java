/*
 * Runs the screen that splits, voids (storno) or moves (rebook) a guest check's receipts; the mode
 * comes from the hosting activity's "separateType" extra. onCreateView loads the receipts from the
 * local database and has the separate helper build a parallel split array and a price list. All
 * three lists go to the list adapter, and the helpers later change them in place on abort,
 * rebook-all or finish. Buttons send either a finance request (MCMedia) or a close/move request
 * (MCCloseGC); msgClass records which one is pending, so the TCP callbacks or the demo handler
 * know what to send and how to read the reply. Completion is signalled through shared preferences,
 * which onResume checks before it closes the activity.
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.SeparatePrice;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.ui.activity.ChangeTipCalculatorActivity;
import de.miritra.duratec.ui.activity.MealDocumentationActivity;
import de.miritra.duratec.ui.activity.SeparateFunctionsActivity;
import de.miritra.duratec.ui.adapter.SeparateListAdapter;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.IOnBackPressed;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.RebookHelper;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.StornoHelper;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TCPListener so the shared TCPCommunicator can call back here on connect, reply and
 * error. IOnBackPressed lets the activity route the back key into the abort dialog.
 * sharedPreferencesManager, separateHelper and progressDialog are not declared here and come from
 * BaseSeparateFragment.
 */
public class SeparateFragment extends BaseSeparateFragment implements TCPListener, IOnBackPressed {

    /**
     * Bound by ButterKnife in onCreateView and released by unbinder in onDestroyView, so these
     * views are only usable between those two calls.
     */
    @BindView(R.id.separateList)
    ListView mSeparateList;

    @BindView(R.id.table_no)
    TextView mTableNo;

    @BindView(R.id.total_price_old)
    TextView mTotalPriceOld;

    @BindView(R.id.total_price_split)
    TextView mTotalPriceSplit;

    /**
     * Only one of the three button groups is visible at a time; setButtons picks it from
     * separateType.
     */
    @BindView(R.id.separate_button_group)
    LinearLayout mButtonGroupSeparate;

    @BindView(R.id.storno_button_group)
    LinearLayout mButtonGroupStorno;

    @BindView(R.id.rebook_button_group)
    LinearLayout mButtonGroupRebook;

    @BindView(R.id.btn_split_abort)
    Button mButtonSplitAbort;

    @BindView(R.id.btn_split_cash)
    Button mButtonSplitCash;

    @BindView(R.id.btn_split_more)
    Button mButtonSplitMore;

    @BindView(R.id.btn_storno)
    Button mButtonStorno;

    @BindView(R.id.btn_storno_abort)
    Button mButtonStornoAbort;

    @BindView(R.id.btn_rebook_part)
    Button mButtonRebookPart;

    @BindView(R.id.btn_rebook_all)
    Button mButtonRebookAll;

    @BindView(R.id.btn_rebook_abort)
    Button mButtonRebookAbort;

    /**
     * Loaded from DbReceipt in onCreateView. The same list object is passed to the adapter and the
     * helpers, so their in-place changes show up in the list.
     */
    private ArrayList<Receipt> oldReceipts;

    /**
     * Built from oldReceipts by separateHelper.prepareSplitReceiptArray and passed together with
     * it to the adapter, the abort and rebook helpers.
     */
    private ArrayList<Receipt> splitReceipts;

    /**
     * Read from the intent in both onActivityCreated and onCreateView. It selects the title, the
     * tinted buttons, the visible button group and the preferences written in prepareCloseGC.
     */
    public int separateType;

    // for rebook all

    private boolean isRebookAll;

    /**
     * Derived from oldReceipts by separateHelper.getPriceList and kept in step with the two
     * receipt lists by the helpers.
     */
    private List<SeparatePrice> priceList;

    private SeparateListAdapter separateListAdapter;

    private Unbinder unbinder;

    /**
     * Holds MCMedia.msgClassName or MCCloseGC.msgClassName for the pending request. It must be set
     * before startConnection, because the callbacks and demoModeHandler call equals on it.
     */
    private String msgClass;

    /**
     * Navigation type compared in onResume; when it is found, the type is reset to default, the
     * split is finished and the activity closes.
     */
    private final static int NAVIGATION_SEPARATION_FINISHED = 3;

    /**
     * Shared TCPCommunicator instance, assigned only in startConnection outside demo mode; finance
     * and closeCG write through it.
     */
    private TCPCommunicator tcpClient;

    public static SeparateFragment newInstance() {
        return new SeparateFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        if (savedInstanceBundle != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getExtras() is used without a null check, so the hosting intent must carry extras; a
        // missing key gives 0.
        separateType = getActivity().getIntent().getExtras().getInt("separateType", 0);
        // The buttons can be tinted here because onCreateView, which binds them, runs before
        // onActivityCreated.
        tintAllButtons(separateType);

        // A value matching none of the three constants leaves the activity title unchanged.
        switch (separateType) {
            case SeparateHelper.SEPARATE_TYPE_SEPARATE:
                getActivity().setTitle(R.string.BUTTON_FUNCTIONS_GC_SPLIT);
                break;
            case SeparateHelper.SEPARATE_TYPE_STORNO:
                // storno
                getActivity().setTitle(R.string.BUTTON_FUNCTIONS_STORNO);
                break;
            case SeparateHelper.SEPARATE_TYPE_REBOOK:
                // rebook
                getActivity().setTitle(R.string.REBOOK_TABLE);
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle home button (title back button)
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through the same confirmation dialog as the abort buttons,
                // with the split-abort text in every mode.
                abort(getActivity().getString(R.string.ALERT_TABLE_SPLIT_ABORT));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_separate, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);

        separateType = getActivity().getIntent().getExtras().getInt("separateType", 0);

        DbReceipt dbReceipt = new DbReceipt(getActivity());
        // The cast needs getAll to return an ArrayList, because the adapter and helpers take
        // ArrayList.
        oldReceipts = (ArrayList<Receipt>) dbReceipt.getAll(0);

        // Both derived structures depend on oldReceipts, so they must be built after it is loaded.
        splitReceipts = separateHelper.prepareSplitReceiptArray(oldReceipts);
        priceList = separateHelper.getPriceList(oldReceipts);

        // Reset on each view creation so abort uses abortSplit until rebookAll is pressed.
        isRebookAll = false;

        // Relies on separateType read just above and on the views already bound.
        setButtons();

        // The adapter also gets the two total TextViews along with the data lists, the mode and
        // the context.
        separateListAdapter = new SeparateListAdapter(oldReceipts, splitReceipts, separateType, getActivity(), mTotalPriceOld, mTotalPriceSplit, priceList);
        mSeparateList.setAdapter(separateListAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // received answer good
        if (sharedPreferencesManager.loadSeparateFunctionFinished()) {
            sharedPreferencesManager.saveSeparateFunctionsFinished(false);
            getActivity().finish();
        } else {
            // For the finance-finished and close-GC types the navigation type is left as stored.
            // The separation-finished type is reset to default and finishSplit runs before the
            // activity closes.
            switch (sharedPreferencesManager.loadNavigationType()) {
                case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED:
                case SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC:
                    // finish activity
                    getActivity().finish();
                    break;
                case NAVIGATION_SEPARATION_FINISHED:
                    // finish activity
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
                    separateHelper.finishSplit();
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tints only the buttons of the group that setButtons will show for this mode.
     */
    public void tintAllButtons(int separateType) {
        switch (separateType) {
            case SeparateHelper.SEPARATE_TYPE_SEPARATE:
                tintDrawableButton(mButtonSplitAbort);
                tintDrawableButton(mButtonSplitCash);
                tintDrawableButton(mButtonSplitMore);
                break;
            case SeparateHelper.SEPARATE_TYPE_STORNO:
                tintDrawableButton(mButtonStornoAbort);
                tintDrawableButton(mButtonStorno);
                break;
            case SeparateHelper.SEPARATE_TYPE_REBOOK:
                tintDrawableButton(mButtonRebookAbort);
                tintDrawableButton(mButtonRebookAll);
                tintDrawableButton(mButtonRebookPart);
                break;

        }
    }

    public void tintDrawableButton(Button button) {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
        // button text.
        Drawable drawable = button.getCompoundDrawables()[1];
        DrawableCompat.setTint(drawable, getActivity().getResources().getColor(R.color.font_dark));
    }

    public void setButtons() {
        switch (separateType) {
            case SeparateHelper.SEPARATE_TYPE_SEPARATE:
                mButtonGroupSeparate.setVisibility(View.VISIBLE);
                mButtonGroupStorno.setVisibility(View.GONE);
                mButtonGroupRebook.setVisibility(View.GONE);
                break;
            case SeparateHelper.SEPARATE_TYPE_STORNO:
                mButtonGroupSeparate.setVisibility(View.GONE);
                mButtonGroupStorno.setVisibility(View.VISIBLE);
                mButtonGroupRebook.setVisibility(View.GONE);
                break;
            case SeparateHelper.SEPARATE_TYPE_REBOOK:
                mButtonGroupSeparate.setVisibility(View.GONE);
                mButtonGroupStorno.setVisibility(View.GONE);
                mButtonGroupRebook.setVisibility(View.VISIBLE);
                break;
        }

        // In split mode the cash button takes the name of the first stored media status. If none
        // is stored, the button is disabled, because prepareFinance would have no media to default
        // to from this button.
        if (separateType == SeparateHelper.SEPARATE_TYPE_SEPARATE) {
            DbMediaStatus mediaStatus = new DbMediaStatus(getActivity());
            List<MediaStatus> mediaStatusList = mediaStatus.getAll();

            if (mediaStatusList.size() > 0) {
                mButtonSplitCash.setText(mediaStatusList.get(0).getName());
            } else {
                mButtonSplitCash.setEnabled(false);
            }

        }
    }

    @OnClick(R.id.btn_split_abort)
    public void splitAbort() {
        abort(getActivity().getString(R.string.ALERT_TABLE_SPLIT_ABORT));
    }

    @OnClick(R.id.btn_split_cash)
    public void splitCash() {

        // only finance if something has been separated
        if (separateHelper.checkIfSplitReceiptsAreAvailable()) {
            showFinanceAlert();
        } else {
            handleErrorMessage(getActivity().getString(R.string.ALERT_NO_SEPERATION), 0, false);
        }
    }

    /**
     * Confirms the finance step; OK goes to prepareFinance(), and Cancel only closes the dialog.
     */
    public void showFinanceAlert() {
        AlertDialog mFinanceAlert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setTitle(getActivity().getString(R.string.ALERT_FUNCTIONS_FINANCE))
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareFinance();
                    }
                })
                .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        mFinanceAlert.show();
        // getButton only returns the buttons after show(), so the colours are set after the dialog
        // is displayed.
        mFinanceAlert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        mFinanceAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    @OnClick(R.id.btn_split_more)
    public void splitMore() {
        // The functions screen is started without a result; whatever it decides is read from
        // shared preferences in onResume.
        Intent intent = new Intent(getActivity(), SeparateFunctionsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_storno_abort)
    public void stornoAbort() {
        abort(getActivity().getString(R.string.ALERT_TABLE_STORNO_ABORT));
    }

    @OnClick(R.id.btn_storno)
    public void storno() {
        prepareCloseGC();
    }

    @OnClick(R.id.btn_rebook_abort)
    public void rebookAbort() {
        abort(getActivity().getString(R.string.ALERT_TABLE_MOVEGC_ABORT));
    }

    @OnClick(R.id.btn_rebook_part)
    public void rebookPart() {
        // Partial rebook marks the request as separate (1) and closes the check with the receipts
        // split so far.
        sharedPreferencesManager.saveSeparate(1);
        isRebookAll = false;
        prepareCloseGC();
    }

    @OnClick(R.id.btn_rebook_all)
    public void rebookAll() {
        // Rebook all marks separate as 0 and lets RebookHelper change the three lists in place. A
        // new adapter is then set so the list shows them. isRebookAll makes a later abort undo
        // through resetRebookAll instead of abortSplit.
        sharedPreferencesManager.saveSeparate(0);
        RebookHelper rebookHelper = new RebookHelper(getActivity());
        rebookHelper.prepareRebookAll(oldReceipts, splitReceipts, priceList);
        separateListAdapter = new SeparateListAdapter(oldReceipts, splitReceipts, separateType, getActivity(), mTotalPriceOld, mTotalPriceSplit, priceList);
        mSeparateList.setAdapter(separateListAdapter);
        isRebookAll = true;
        prepareCloseGC();
    }

    /**
     * Shows a confirmation dialog with the given title. OK clears the separate flag, undoes the
     * list changes with the helper that matches how they were made, and finishes the activity;
     * Cancel does nothing.
     */
    public void abort(String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setTitle(text)
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferencesManager.saveSeparate(0);
                        if (isRebookAll) {
                            RebookHelper rebookHelper = new RebookHelper(getActivity());
                            rebookHelper.resetRebookAll(oldReceipts, splitReceipts, priceList);
                        } else {
                            separateHelper.abortSplit(oldReceipts, splitReceipts, priceList);
                        }
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
    }

    /**
     * Uses the first stored media status, the same one that labels the cash button, or null when
     * none exists.
     */
    void prepareFinance() {
        DbMediaStatus ms = new DbMediaStatus(getActivity());
        List<MediaStatus> mediaStatusList = ms.getAll();
        if (mediaStatusList.size() > 0) {
            prepareFinance(mediaStatusList.get(0));
        } else {
            prepareFinance(null);
        }
    }

    /**
     * If meal documentation is required, MealDocumentationActivity is opened with request code 1
     * and the media number; its result comes back through onActivityResult. Otherwise the int
     * overload runs at once. Example: a null status sends media number 1 on both paths.
     */
    void prepareFinance(MediaStatus mediaStatus) {
        MealDocumentationHelper mdh = new MealDocumentationHelper(getActivity());
        if (mdh.showMealDocumentationActivity(mediaStatus, true)) {
            Intent intent = new Intent(getActivity(), MealDocumentationActivity.class);
            intent.putExtra("finance", mediaStatus == null ? 1 : mediaStatus.getNo());
            startActivityForResult(intent, 1);
        } else {
            prepareFinance(mediaStatus != null ? mediaStatus.getNo() : 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked: any OK result carrying a "finance" extra starts finance, and
        // the default of -1 means the extra was absent.
        if (resultCode == Activity.RESULT_OK) {
            int mediaNo = data.getIntExtra("finance", -1);
            if (mediaNo != -1) {
                prepareFinance(mediaNo);
            }
        }
    }

    /**
     * Stores the separate flag (1) and the media number, then looks the media up. If change is
     * possible and both preferences are on, the change/tip calculator takes over. Otherwise an
     * MCMedia request is sent with the longer media timeout.
     */
    private void prepareFinance(int mediaNo) {
        sharedPreferencesManager.saveSeparate(1);
        sharedPreferencesManager.saveMediaNo(mediaNo);

        DbMediaStatus db = new DbMediaStatus(getActivity());
        MediaStatus mediaStatus = db.getOne(mediaNo);

        if (mediaStatus.isChangePossible() && sharedPreferencesManager.loadBookPlusSupported() && sharedPreferencesManager.loadIsChangeCalculatorActive()) {
            // call change tip calculator
            switchToCashBackTipCalculator(mediaNo);
        } else {
            msgClass = MCMedia.msgClassName;
            // show progress bar
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));

            // An EFT media value of 1 or more launches the payment app before the connection
            // starts; the request is still sent afterwards.
            if (mediaStatus.getEftMedia() >= 1) {
                switchToEft();
            }

            startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
        }
    }

    private void switchToCashBackTipCalculator(int mediaNo) {
        // The SEPARATE extra tells the calculator it was started from the split screen; its
        // outcome reaches this fragment through onResume.
        Intent intent = new Intent(getActivity(), ChangeTipCalculatorActivity.class);
        intent.putExtra("MEDIA_NO", mediaNo);
        intent.putExtra("SEPARATE", true);
        startActivity(intent);
    }

    /**
     * Launches the installed payment app by its fixed package name. It first saves the
     * bring-app-to-front flag; if the package has no launch intent, nothing happens.
     */
    public void switchToEft() {
        String packageName = "eu.ccv.payment.engine";
        PackageManager manager = getActivity().getPackageManager();
        Intent myIntent = manager.getLaunchIntentForPackage(packageName);
        if (myIntent != null) {
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(null);
            preferencesManager.saveBringAppToFront(true);
            startActivity(myIntent);
        }
    }


    /***********************************************************************************************
     * TCP connection
     **********************************************************************************************/

    public void prepareCloseGC() {

        // save state
        switch (separateType) {
            // Split mode writes no extra preferences, so values saved earlier stay as they are.
            case SeparateHelper.SEPARATE_TYPE_SEPARATE:
                // separate
                break;
            // Storno marks the request as void (1) and zeroes the separate, cancel and subtotal
            // values and the move GC number.
            case SeparateHelper.SEPARATE_TYPE_STORNO:
                // storno
                sharedPreferencesManager.saveVoidValue(1);
                sharedPreferencesManager.saveSeparate(0);
                sharedPreferencesManager.saveCancel(0);
                sharedPreferencesManager.saveSubTotalInv(0);
                sharedPreferencesManager.saveMoveGCNo(0L);
                break;
            // Rebook clears void, cancel and subtotal but keeps the separate value set by
            // rebookPart (1) or rebookAll (0), and the move GC number.
            case SeparateHelper.SEPARATE_TYPE_REBOOK:
                // rebook
                sharedPreferencesManager.saveVoidValue(0);
                sharedPreferencesManager.saveCancel(0);
                sharedPreferencesManager.saveSubTotalInv(0);
                break;
        }
        // Set before the connection starts so the connect callback sends an MCCloseGC and the
        // reply is parsed as MCCloseGCReply.
        msgClass = MCCloseGC.msgClassName;

        Log.v("SeparateFragment", "prepareCloceGC");

        // show message
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));

        // Close/move uses the normal timeout; finance uses MCMEDIA_TIMEOUT instead.
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);

    }

    /**
     * start tcp connection
     */
    void startConnection(int timeout) {
        // Outside demo mode this only opens the connection; the message itself is written from
        // onTCPConnectionStatusChanged. Demo mode skips the network and handles the request at
        // once.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeout);
        } else {
            demoModeHandler();
        }
    }

    /**
     * Simulates the server for the pending msgClass. For media, an empty receipt query counts as a
     * cancel: it saves finance-finished navigation and undoes the split. Otherwise the split is
     * finished. Both cases then dismiss the progress dialog and close the activity.
     */
    public void demoModeHandler() {
        DemoHelper demoHelper = new DemoHelper(getActivity());
        if (msgClass.equals(MCMedia.msgClassName)) {
            // media
            DbReceipt dbReceipt = new DbReceipt(getActivity());
            List<Receipt> receiptList = dbReceipt.getAll(0, "0");
            boolean cancel = false;
            if (receiptList.size() == 0) {
                cancel = true;
                sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
            }
            if (cancel) {
                separateHelper.abortSplit(oldReceipts, splitReceipts, priceList);
            } else {
                separateHelper.finishSplit();
            }
            demoHelper.finance(cancel);

            progressDialog.dismiss();
            getActivity().finish();
        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            // close or move gc
            switch (separateType) {
                case SeparateHelper.SEPARATE_TYPE_SEPARATE:
                    // separate
                    break;
                case SeparateHelper.SEPARATE_TYPE_STORNO:
                    // storno; the split copies go as after a server reply, while the table is selected
                    new StornoHelper(getActivity()).finish();
                    demoHelper.storno();
                    break;
                case SeparateHelper.SEPARATE_TYPE_REBOOK:
                    // rebook
                    demoHelper.rebook();
                    break;
            }
            // Every close/move mode, including split, ends by saving close-GC navigation before
            // finishing.
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);

            progressDialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * Requires tcpClient from startConnection; MCMedia builds its payload itself from the context.
     */
    public void finance() {
        // build msg
        MCMedia media = new MCMedia(getActivity());
        // send msg
        tcpClient.writeToServer(media.getJsonBytes());
    }

    /**
     * Same pattern as finance, sending the close/move message instead.
     */
    public void closeCG() {
        // build msg
        MCCloseGC closeGC = new MCCloseGC(getActivity());
        // send msg
        tcpClient.writeToServer(closeGC.getJsonBytes());
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> arrayList) {
        // A null list means no reply arrived; only the progress dialog is closed and the screen
        // stays open.
        if (arrayList != null) {
            if (msgClass.equals(MCMedia.msgClassName)) {
                // Only the first string of the reply list is parsed; processSeparateMediaReply
                // handles the result.
                MCMediaReply mediaReply = new MCMediaReply(getActivity()).setJsonString(arrayList.get(0), true);
                processSeparateMediaReply(mediaReply);
            } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                MCCloseGCReply closeGCReply = new MCCloseGCReply(getActivity()).setJsonString(arrayList.get(0));
                // An ErrCode above 0 is an error: its text and code are shown, and the screen
                // stays open.
                if (closeGCReply.getErrCode() > 0) {
                    // error
                    handleErrorMessage(closeGCReply.getErrText(), closeGCReply.getErrCode(), false);
                    progressDialog.dismiss();
                } else {
                    // successful
                    // {"ErrCode":0,"ErrText":""}
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
                    StornoHelper stornoHelper = new StornoHelper(getActivity());
                    stornoHelper.finish();
                    progressDialog.dismiss();
                    // A non-empty ErrText on a successful reply is still shown, with code -1 and
                    // the finishing flag, instead of closing the activity directly.
                    if (closeGCReply.getErrText() != null && !closeGCReply.getErrText().isEmpty()) {
                        handleErrorMessage(closeGCReply.getErrText(), -1, true);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        } else {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onTCPConnectionStatusChanged(boolean b) {
        // The status flag is not read: any status change sends the pending message, on the UI
        // thread and only while the fragment is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCMedia.msgClassName)) {
                        finance();
                    } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                        closeCG();
                    }
                }
            });
        }
    }

    @Override
    public void onTCPErrorRecived(String s, int i) {
        // Transport errors close the progress dialog and show the message without finishing.
        progressDialog.dismiss();
        handleErrorMessage(s, i, false);
    }

    /**
     * Creates a new non-cancelable dialog each time and stores it in the inherited progressDialog,
     * which the reply and error handlers dismiss.
     */
    public void startProgressDialogWithText(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                progressDialog.setMessage(text);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.show();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the activity does not also handle the back key; the abort dialog decides
        // whether to leave.
        abort(getActivity().getString(R.string.ALERT_TABLE_SPLIT_ABORT));
        return true;
    }

}
