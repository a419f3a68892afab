/*
 * Shows the functions available while a table's receipt is split and runs the one chosen. A tap is
 * acted on only when split receipts exist. Most ids go through prepareFinance, which may first
 * open meal documentation or a change/tip calculator; otherwise it saves the media number, shows a
 * progress dialog and opens a TCP connection. The connection status callback then calls finance,
 * which sends an MCMedia request built from deliveryMode and the adapter's print flag. The reply
 * is passed to processSeparateMediaReply. In demo mode, demoModeHandler replaces the TCP round
 * trip and aborts or finishes the split locally.
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.SeparatePrice;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.ui.activity.ChangeTipCalculatorActivity;
import de.miritra.duratec.ui.activity.MealDocumentationActivity;
import de.miritra.duratec.ui.activity.PartialPaymentActivity;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.ui.adapter.SeparateFunctionsListAdapter;
import de.miritra.duratec.ui.adapteritems.FunctionsItem;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.FunctionsHelper;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

public class SeparateFunctionsFragment extends BaseSeparateFragment implements TCPListener {

  public static final String EXTRA_NAVIGATION_START = "navigation";

  public SeparateFunctionsFragment() {
    // Required empty public constructor
  }

  /**
   * Bound in onCreateView and set to null through unbinder in onDestroyView. Do not use it after
   * the view is destroyed.
   */
  @BindView(R.id.functionsList)
  ListView functionsList;

  private int selectedIndex;
  /**
   * Function entries in list order. Positions from the click callbacks index directly into this
   * list, so it must be the adapter's own data.
   */
  private ArrayList<FunctionsItem> items;
  private List<SeparatePrice> priceList;
  private int closeCGType;
  /**
   * 0 for a normal finance and 1 for a delivery note. finance copies this value into the MCMedia
   * request.
   */
  private int deliveryMode;
  /**
   * Set to MCMedia.msgClassName before a connection starts. The TCP callbacks and demoModeHandler
   * act only when it matches that name.
   */
  private String msgClass;
  /**
   * Shared TCPCommunicator instance, assigned only outside demo mode. finance writes the request
   * through it.
   */
  private TCPCommunicator tcpClient;
  private Unbinder unbinder;

  public static SeparateFunctionsFragment newInstance() {
    return new SeparateFunctionsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;

    if (savedInstanceState != null) {
      AppTracking.getInstance().trackRestoreFragment(this);
    }

    view = inflater.inflate(R.layout.fragment_separate_functions, container, false);
    // The returned Unbinder is kept so onDestroyView can release the bound list.
    unbinder = ButterKnife.bind(this, view);
    setHasOptionsMenu(true);

    // A dialog exists from the start, so the error and message callbacks always have one to
    // dismiss. prepareFinance and prepareDeliveryNote each replace it with a fresh one.
    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);

    // The adapter receives this same list object. A position from the click listener therefore
    // maps to the same FunctionsItem in selectFunction.
    items = new FunctionsHelper(getActivity()).getSeparateFunctionsArray();
    ArrayList<FunctionsItem> allItems = new ArrayList<>();
    allItems.addAll(items);

    SeparateFunctionsListAdapter adapter = new SeparateFunctionsListAdapter(getActivity(), items);
    functionsList.setAdapter(adapter);
    functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A function runs only when the helper reports split receipts. Otherwise an alert with
        // error code 0 is shown and nothing is sent.
        if(separateHelper.checkIfSplitReceiptsAreAvailable()){
          selectFunction(position);
        }
        else{
          handleErrorMessage(getActivity().getString(R.string.ALERT_NO_SEPERATION), 0, false);
        }
      }
    });

    // Returning true marks the long press as handled; this happens only when the printer selection
    // was opened.
    functionsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return selectFunctionLongPress(position);
      }
    });

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    switch(item.getItemId()) {
      // The toolbar home action finishes the hosting activity instead of popping the fragment.
      case android.R.id.home:
        getActivity().finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // After this, functionsList is null, and calling unbind a second time would throw.
    unbinder.unbind();
  }

  /**
   * Open the printer selection for the selected function
   * @param position selected position
   * @return boolean indicating if the printer selection was opened
   */
  private boolean selectFunctionLongPress(int position) {
    // Do nothing for >Zuordnen< and >Kassenabschluss<
    FunctionsItem selectedFunction = items.get(position);
    // Id -1 and ids of 1000 and above are special entries in selectFunction. Long press ignores
    // them, as it does unavailable entries; for example, id 1011 returns false here.
    if(selectedFunction.getId() == -1) return false;

    if(!selectedFunction.isAvailable() || selectedFunction.getId() >= 1000){
      return false;
    }

    MediaStatus selectedMediaStatus = new FunctionsHelper(getActivity()).getSelectedMediaStatus(selectedFunction.getId());
    // Printer selection opens only when the id resolves to a media status and the saved printer
    // list string is not empty.
    if(selectedMediaStatus != null && sharedPreferencesManager.loadPrinterList().length() > 0){
      goToPrinterSelection(selectedMediaStatus);

      return true;
    }

    return false;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void selectFunction(int position) {

    FunctionsItem selectedFunction = items.get(position);
    // Special ids are matched first. Any other id is passed to getSelectedMediaStatus, and a null
    // result does nothing.
    switch(selectedFunction.getId()){
      // Do nothing for >Kassenabschluss<
      case 1007:
        break;
        // Do nothing for >Zuordnen<
      case -1:
        break;
      // Delivery note
      case 1012:
        prepareDeliveryNote();
        break;
      // Einz. Bezahlen
      case 1011:
        // Partial payment is the only case gated by isAvailable. Delivery note, printer and media
        // entries run without that check.
        if(selectedFunction.isAvailable()){
          goToPartialPayment();
        }
        break;
      // Drucker
      case 1015:
        goToPrinterSelection();
        break;
      default:
        MediaStatus selectedMediaStatus = new FunctionsHelper(getActivity()).getSelectedMediaStatus(selectedFunction.getId());
        if(selectedMediaStatus != null){
          prepareFinance(selectedMediaStatus);
        }
        break;
    }
  }

  public void prepareFinance(MediaStatus selectedMediaStatus){
    // Reset to 0 because an earlier delivery-note request may have left it at 1.
    deliveryMode = 0;

    // When meal documentation is needed, the media number goes to MealDocumentationActivity under
    // "finance" with request code 1. onActivityResult then resumes with prepareFinance(int) on
    // RESULT_OK.
    if(new MealDocumentationHelper(getActivity()).showMealDocumentationActivity(selectedMediaStatus, true)){
      final Intent intent = new Intent(getActivity(), MealDocumentationActivity.class);
      intent.putExtra("finance", selectedMediaStatus.getNo());
      startActivityForResult(intent, 1);
    } else {
      prepareFinance(selectedMediaStatus.getNo());
    }
  }

  private void prepareFinance(int mediaNo) {
    // The media number and separate flag 1 are saved before branching, so both the calculator path
    // and the TCP path see them.
    sharedPreferencesManager.saveMediaNo(mediaNo);
    sharedPreferencesManager.saveSeparate(1);

    MediaStatus mediaStatus = new DbMediaStatus(getActivity()).getOne(mediaNo);

    // Switch to Change/Tip Calculator if cash back is possible.
    if(mediaStatus.isChangePossible() && sharedPreferencesManager.loadBookPlusSupported() && sharedPreferencesManager.loadIsChangeCalculatorActive()) {
      // Three conditions must all hold: the media allows change, BookPlus support is saved as on,
      // and the change calculator is active. In that case no TCP request is sent from here.
      switchToCashBackTipCalculator(mediaNo);
    } else {

      // If the fragment is detached, this block is skipped and no connection is started either.
      if(getActivity() != null) {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so
        // startConnection below may begin before the dialog appears.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            msgClass = MCMedia.msgClassName;
            progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
            progressDialog.setMessage(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
            // Abschlussdialog bleibt aktiv, wenn eft als eftMedia eingestellt ist.
            if (mediaStatus.getEftMedia() >= 1) {
              // Outside-tap cancelling is turned off before the payment app is launched. show()
              // runs in both cases.
              progressDialog.setCanceledOnTouchOutside(false);
              switchToEft();
            }
            progressDialog.show();
          }
        });

        // The timeout only configures the connection. The request itself is written later by
        // finance.
        startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
      }
    }
  }

  private void switchToCashBackTipCalculator(int mediaNo) {
    Intent intent = new Intent(getActivity(), ChangeTipCalculatorActivity.class);
    // The calculator receives the media number and a separate flag, so it knows this payment
    // belongs to a split.
    intent.putExtra("MEDIA_NO", mediaNo);
    intent.putExtra("SEPARATE", true);
    startActivity(intent);
  }

  public void switchToEft() {
    PackageManager manager = getActivity().getPackageManager();
    // Looks up the external payment app by package name. If no launch intent exists, nothing
    // happens and the bring-to-front flag is not saved.
    Intent intent = manager.getLaunchIntentForPackage("eu.ccv.payment.engine");
    if (null != intent) {
      new SharedPreferencesManager(null).saveBringAppToFront(true);
      startActivity(intent);
    }
  }

  public void goToPrinterSelection() {
    startActivity(new Intent(getActivity(), PrinterForInvoiceActivity.class));
  }

  private void goToPrinterSelection(MediaStatus selectedMediaStatus) {
    Intent intent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
    // Unlike the overload above, this passes the chosen media status and the separate flag to the
    // printer screen.
    intent.putExtra("MEDIA_STATUS", selectedMediaStatus);
    intent.putExtra("SEPARATE", true);
    startActivity(intent);
  }

  //region More Functions
  private void prepareDeliveryNote() {
    // A delivery note uses the same MCMedia request as finance and differs only in deliveryMode 1.
    // No media number is saved first.
    deliveryMode = 1;

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        msgClass = MCMedia.msgClassName;
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
        progressDialog.show();
      }
    });

    startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
  }
  //endregion


  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // data is read only on RESULT_OK, whatever the request code. A missing "finance" extra gives
    // -1, and then nothing happens.
    if (resultCode == Activity.RESULT_OK) {
      int selectedMediaNo = data.getIntExtra("finance", -1);
      if (selectedMediaNo != -1) {
        prepareFinance(selectedMediaNo);
      }
    }
  }

  void startConnection(int timeout) {
    // In demo mode no connection is made, and demoModeHandler finishes the flow at once on the
    // calling thread.
    if(!sharedPreferencesManager.loadIsDemoModeActive()) {
      tcpClient = TCPCommunicator.getInstance();
      // The fragment is registered as a listener before init so that the connection and message
      // callbacks reach it.
      tcpClient.addListener(this);
      tcpClient.init(sharedPreferencesManager.loadIP(),sharedPreferencesManager.loadClientHandlerPort(), timeout);
    } else {
      demoModeHandler();
    }
  }

  public void demoModeHandler() {
    DemoHelper helper = new DemoHelper(getActivity());

    // Only the MCMedia case is handled. For any other msgClass the dialog stays open and the
    // activity is not finished.
    if(msgClass.equals(MCMedia.msgClassName)) {
      DbReceipt dbReceiptHelper = new DbReceipt(getActivity());
      SeparateHelper separateHelper = new SeparateHelper(getActivity());

      // true when getAll(0, "0") returns at least one receipt.
      boolean hasSplittedReceipts = dbReceiptHelper.getAll(0, "0").size() != 0;
      boolean isAbleToAbort = false;

      // If no bookings has been made during split process, then abort split
      if(!hasSplittedReceipts){
        isAbleToAbort = true;
        // This navigation type is one that onResume treats as a reason to finish the activity.
        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
      }
      // Finish split process
      else{
        isAbleToAbort = false;
        // onResume checks this flag first and finishes the activity when it is set.
        sharedPreferencesManager.saveSeparateFunctionsFinished(true);
      }

      if(isAbleToAbort) {
        // On abort, the prices are computed from the guest check's receipts before abortSplit
        // runs. Type 3 receipts, "S" receipt additions and the getAll(0, "0") receipts are deleted
        // only after abortSplit has used them.
        List<Receipt> receiptsForGc = dbReceiptHelper.getAllFromGc(sharedPreferencesManager.loadSelectedGCNo(), 0);
        List<Receipt> receiptsRestore = dbReceiptHelper.getAll(3);
        List<SeparatePrice> splitPrices = separateHelper.getPriceList((ArrayList<Receipt>) receiptsForGc);
        separateHelper.abortSplit((ArrayList<Receipt>) receiptsForGc, (ArrayList<Receipt>) receiptsRestore, splitPrices);
        dbReceiptHelper.deleteAll(3);
        new DbReceiptAddition(getActivity()).deleteAllForType("S");
        dbReceiptHelper.deleteAll(0, "0");
      } else{
        separateHelper.finishSplit();
      }
      // helper.finance gets true for an aborted split and false for a finished one.
      helper.finance(isAbleToAbort);

      progressDialog.dismiss();
      getActivity().finish();
    }
  }

  public void goToPartialPayment() {
    // The separate flag is saved before the partial payment screen opens, which also gets SEPARATE
    // = true.
    sharedPreferencesManager.saveSeparate(1);
    Intent partialPaymentActivity = new Intent(getActivity(), PartialPaymentActivity.class);
    partialPaymentActivity.putExtra("SEPARATE", true);
    startActivity(partialPaymentActivity);
  }

  @Override
  public void saveMediaForPartialPayment(MCMediaReply reply) {
    final List emptyMedias = new ArrayList<>();
    // An empty media list is replaced by a fresh empty list. Either way, the saved JSON for no
    // media is "[]".
    List medias = reply.getMedias().size() > 0 ? reply.getMedias() : emptyMedias;
    String jsonString = new Gson().toJson(medias);
    sharedPreferencesManager.savePartialPaymentMedias(jsonString);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onTCPMessageRecieved(ArrayList<String> messages) {
    // A null message list or a msgClass other than MCMedia only closes the dialog. Otherwise, only
    // the first message is parsed as the media reply.
    if(messages == null || !msgClass.equals(MCMedia.msgClassName)) {
      progressDialog.dismiss();
    } else {
      processSeparateMediaReply(new MCMediaReply(getActivity()).setJsonString(messages.get(0), true));
    }
  }

  @Override
  public void onTCPConnectionStatusChanged(final boolean connected) {
    // finance is posted to the UI thread, and only for MCMedia requests. The flow is dropped if
    // the fragment is no longer attached.
    if(getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(msgClass.equals(MCMedia.msgClassName)) {
            finance();
          }
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Finishes the hosting activity when the split was completed or when the saved navigation type
    // is finance finished, close guest check or separation finished. Any other type leaves it
    // open.
    if(sharedPreferencesManager.loadSeparateFunctionFinished()){
      getActivity().finish();
    }
    else{
      switch (sharedPreferencesManager.loadNavigationType()) {
        case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED:
        case SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC:
          getActivity().finish();
          break;

        case SharedPreferencesManager.NAVIGATION_SEPARATION_FINISHED:
          getActivity().finish();
          break;
      }
    }
  }

  @Override
  public void onTCPErrorRecived(String message, int errorCode) {
    // The dialog is closed before the error is shown, with the same false flag the item-click
    // alert uses.
    progressDialog.dismiss();
    handleErrorMessage(message, errorCode, false);
  }

  public void finance() {
    // The adapter's print flag goes into the request bytes. tcpClient is assigned in
    // startConnection outside demo mode, and this method relies on that.
    SeparateFunctionsListAdapter adapter = (SeparateFunctionsListAdapter)functionsList.getAdapter();

    MCMedia media = new MCMedia(getActivity());
    media.setDeliveryNoteMode(deliveryMode);

    tcpClient.writeToServer(media.getJsonBytes(adapter.getPrintFlag()));
  }
}
