/*
 * Shared logic for fragments that split a guest check into separate payments: it handles the reply
 * to a media request and decides which screen follows. processSeparateMediaReply branches three
 * ways. A remaining amount sends the user to partial payment, and a positive error code shows an
 * alert. Otherwise it updates stored split state from the local receipt database and opens a paper
 * receipt or a digital receipt, or ends the split. State passes through SharedPreferencesManager
 * values, which the reset helpers zero before returning to table selection. The receipt and alert
 * helpers post their UI work with runOnUiThread and do nothing when the fragment has no activity.
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.ui.activity.BaseActivity;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.PartialPaymentActivity;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;

import java.util.ArrayList;
import java.util.List;

abstract class BaseSeparateFragment extends Fragment {
    /**
     * Created and shown by subclasses. The reply handler dismisses it on each of its three paths;
     * the receipt helpers dismiss it only if it is still showing.
     */
    ProgressDialog progressDialog;
    SharedPreferencesManager sharedPreferencesManager;
    SeparateHelper separateHelper;

    /**
     * Helpers are built from the application context because the fragment has no context of its
     * own before it is attached.
     */
    BaseSeparateFragment() {
        sharedPreferencesManager = new SharedPreferencesManager(null);
        separateHelper = new SeparateHelper(MainApplication.getMainApplicationContext());
    }

    /**
     * Zeroes the separate, void, cancel, subtotal and move-GC values and marks no table active. It
     * then returns to MainActivity on the table selection tab through the navigation extra.
     */
    void prepareCloseGCAfterState(){
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        sharedPreferencesManager.saveIsTableActive(false);
        Intent intentMain = new Intent(getActivity(), MainActivity.class);
        intentMain.putExtra("navigation", R.id.navigation_table_select);
        startActivity(intentMain);
    }

    /**
     * Performs the same reset and navigation; it is used when OK is pressed on an error alert
     * while loadGuestCheckState() reports true.
     */
    void prepareCloseGCAfterError() {
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        sharedPreferencesManager.saveIsTableActive(false);
        Intent intentMain = new Intent(getActivity(), MainActivity.class);
        intentMain.putExtra("navigation", R.id.navigation_table_select);
        startActivity(intentMain);
    }

    void saveMediaForPartialPayment(MCMediaReply mediaResponse) {
        // With no medias, the empty list is stored, which Gson writes as [], so the stored value
        // is a JSON array in both cases.
        List<?> mediaList = new ArrayList<>();
        if (mediaResponse.getMedias().size() > 0) {
            mediaList = mediaResponse.getMedias();
        }
        String jsonText = new Gson().toJson(mediaList);
        sharedPreferencesManager.savePartialPaymentMedias(jsonText);
    }

    void goToPartialPayment(double totalPrice) {
        Intent intent = new Intent(getActivity(), PartialPaymentActivity.class);
        // The amount is stored as text and also passed as a double extra; for example, 12.5
        // becomes "12.5" in preferences.
        sharedPreferencesManager.saveAmountToPay(String.valueOf(totalPrice));
        intent.putExtra("AMOUNT_TO_PAY", totalPrice);
        intent.putExtra("SEPARATE", true);
        startActivity(intent);
    }

    void showReceiptBon(boolean isBonAvailable) {
        if (getActivity() != null) {
            // The fragment replacement is posted to the UI thread. The host is cast to
            // BaseActivity, so this needs a BaseActivity host.
            getActivity().runOnUiThread(() -> {
                Fragment receiptViewFragment = new FinishedReceiptFragment(true, isBonAvailable);
                ((BaseActivity) getActivity()).replaceFragment(receiptViewFragment);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            });
        }
    }

    void showDigitalBon(boolean isBonAvailable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Fragment digitalBonFragment = new DigitalBonFragment(isBonAvailable);
                ((BaseActivity) getActivity()).replaceFragment(digitalBonFragment);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            });
        }
    }

    void processSeparateMediaReply(MCMediaReply mediaResponse) {
        // A non-zero amount still to pay means the split was only partly settled. For 12.5: the
        // partial-payment flag is set to 1, 12.5 is saved as the separate value, the medias are
        // stored, and PartialPaymentActivity opens for 12.5. The amount is tested before the error
        // code, so an error is reported only when nothing is left to pay.
        if (mediaResponse.getAmountToPay() != 0) {
            sharedPreferencesManager.savePartialPayment(1);
            progressDialog.dismiss();
            sharedPreferencesManager.saveSeparateValueInPartialPayment(mediaResponse.getAmountToPay());
            saveMediaForPartialPayment(mediaResponse);
            goToPartialPayment(mediaResponse.getAmountToPay());
        } else if (mediaResponse.getErrCode() > 0) {
            handleErrorMessage(mediaResponse.getErrText(), mediaResponse.getErrCode());
            progressDialog.dismiss();
        } else {
            DbReceipt database = new DbReceipt(MainApplication.getMainApplicationContext());
            //Operator Signed in?
            boolean isOperatorSignedIn = false;
            if (mediaResponse.getEcrState() != null && mediaResponse.getEcrState().isJustOperatorSignedIn()) {
                isOperatorSignedIn = true;
            }
            //Check, if there are still not paid orders
            boolean areAllItemsPaid = false;
            // Receipts returned by getAll(0, "0") count as unpaid; an empty result means every
            // item of the check has been paid.
            if (database.getAll(0, "0").size() == 0) {
                areAllItemsPaid = true;
            }
            if (areAllItemsPaid) {
                // With no separate invoice total saved, the final split total is calculated and
                // stored and the final split is finished. Otherwise only the close-GC navigation
                // type is recorded.
                if (sharedPreferencesManager.loadSeparateInvoiceTotal() == null) {
                    TotalPriceHelper priceHelper = new TotalPriceHelper(MainApplication.getMainApplicationContext());
                    sharedPreferencesManager.saveGCTotal(String.valueOf(priceHelper.calculateSplitReceiptPrice()));
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
                    separateHelper.finishFinalSplit();
                } else sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
            } else {
                // Items remain, so the table stays active for the next separate payment.
                sharedPreferencesManager.saveIsTableActive(true);
                sharedPreferencesManager.saveSeparateFunctionsFinished(true);
            }
            progressDialog.dismiss();
            boolean finalIsOperatorSignedIn = isOperatorSignedIn;
            //the fragment may already be detached from its activity
            Activity activity = getActivity();
            // Preferences are already updated at this point, so a detached fragment only loses the
            // follow-up screen.
            if (activity == null){
                return;
            }
            // Digital receipts are enabled but have no URL, so the user is warned; the
            // digital-receipt branch below then cannot be taken.
            if (sharedPreferencesManager.loadIsDigitalBonActive() && sharedPreferencesManager.loadDigitalBonUrl().isEmpty()){
                activity.runOnUiThread(() -> {
                    Toast toast = Toast.makeText(MainApplication.getMainApplicationContext(), R.string.ALERT_INVALID_QRCODE_URL, Toast.LENGTH_LONG);
                    toast.show();
                });
            }
            // A paper receipt is shown when the receipt switch is on and a separate invoice total
            // exists. A digital receipt is shown when it has a URL and either items remain or the
            // receipt switch is off. Otherwise the split ends here. The operator flag is what the
            // receipt fragments receive as their argument.
            if (sharedPreferencesManager.loadReceiptSwitchActive() && sharedPreferencesManager.loadSeparateInvoiceTotal() != null) {
                showReceiptBon(finalIsOperatorSignedIn);
            } else if (sharedPreferencesManager.loadIsDigitalBonActive() && !sharedPreferencesManager.loadDigitalBonUrl().isEmpty() && (!areAllItemsPaid || !sharedPreferencesManager.loadReceiptSwitchActive())) {
                showDigitalBon(finalIsOperatorSignedIn);
            } else {
                separateHelper.finishSplit();
                // With an operator signed in and items still open, this returns to table
                // selection; in every other case it just closes the activity.
                if (finalIsOperatorSignedIn && !areAllItemsPaid) {
                    activity.runOnUiThread(() -> {
                        prepareCloseGCAfterState();
                    });
                } else activity.runOnUiThread(() -> {
                    activity.finish();
                });
            }
        }
    }

    /**
     * Closed checks go back to table selection without finishSplit; open ones end the split and
     * close the activity.
     */
    void finishSplitAndActivity(boolean isGuestCheckClosed) {
        if (isGuestCheckClosed) {
            prepareCloseGCAfterState();
        } else {
            separateHelper.finishSplit();
            getActivity().finish();
        }
    }

    void handleErrorMessage(String error, int errorCode) {
        handleErrorMessage(error, errorCode, false);
    }

    void handleErrorMessage(String error, int errorCode, boolean finishActivity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                // The title depends on the code: 0 gives the plain error title, -1 the info title,
                // and any other value appends the code, so 42 gives the error text followed by "
                // 42".
                if (errorCode == 0) {
                    alertDialogBuilder.setTitle(getActivity().getString(R.string.ALERT_ERROR));
                } else if (errorCode == -1) {
                    alertDialogBuilder.setTitle(R.string.ALERT_INFO);
                } else {
                    alertDialogBuilder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errorCode);
                }
                //Setting message manually and performing action on button click
                alertDialogBuilder
                        .setMessage(error)
                        .setCancelable(true)
                        .setNegativeButton(getActivity().getString(R.string.ALERT_OK), (dialog, which) -> {
                            // If the guest check state is still set, OK also resets split state
                            // and returns to table selection before the optional finish.
                            if (sharedPreferencesManager.loadGuestCheckState()) {
                                prepareCloseGCAfterError();
                            }
                            dialog.cancel();
                            if (finishActivity) {
                                getActivity().finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The button exists only after show(), so its color cannot be set on the builder
                // or before showing.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
            });
        }
    }
}
