/*
 * Builds the ordered tile lists for the functions screen: a full list for a guest check and a
 * shorter one used while splitting. Each tile's enabled state and colour come from operator
 * permissions and flags read through SharedPreferencesManager, receipt counts from DbReceipt,
 * device camera support and the media statuses in DbMediaStatus, all read again on every call
 * rather than cached. Payment tiles take the media status number as their id, and
 * getSelectedMediaStatus looks a MediaStatus up by that same number. Built-in tiles use the
 * FUNCTION_ constants, separators use FUNCTION_EMPTY, and script tasks from preferences are
 * appended at the end of the full list.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ScriptTask;
import de.miritra.duratec.entity.ScriptTaskGroup;
import de.miritra.duratec.ui.adapteritems.FunctionsItem;

import java.util.ArrayList;
import java.util.List;

public class FunctionsHelper {
    /**
     * Used for every preferences, database and resource lookup; no other state is kept, so each
     * list reflects the stored values at the moment it is built.
     */
    private Context mContext;


    /**
     * Marks separator tiles, which always carry an empty label, icon 0 and the background colour.
     */
    public static final int FUNCTION_EMPTY = -1;
    /**
     * Built-in function ids start at 1000, while media status tiles reuse the media's own number
     * as their id, so both share one id space in the returned lists.
     */
    public static final int FUNCTION_CLOSE_TABLE = 1000;
    public static final int FUNCTION_DISCARD = 1001;
    public static final int FUNCTION_SEPARATE = 1002;
    public static final int FUNCTION_REBOOK = 1003;
    public static final int FUNCTION_STORNO = 1004;
    public static final int FUNCTION_MODIFIER = 1005;
    public static final int FUNCTION_NOTE = 1006;
    public static final int FUNCTION_CHIT = 1007;
    public static final int FUNCTION_MEAL_DOCUMENTATION = 1008;
    public static final int FUNCTION_BARCODE_SCANNER = 1009;
    public static final int FUNCTION_BARCODE_SCANNER_EX = 1010;
    public static final int FUNCTION_PARTIAL_PAYMENT = 1011;
    public static final int FUNCTION_DELIVERY_NOTE = 1012;
    public static final int FUNCTION_SCRIPT_TASK = 1013;
    public static final int FUNCTION_HOSPITALITY = 1014;
    public static final int FUNCTION_CHANGE_PRINTER_PROFILE = 1015;

    public FunctionsHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Order defines the layout: table operations, separator, discounts, optional barcode block,
     * separator, documentation and receipt options, separator, one tile per media status, optional
     * partial payment and delivery note, then script task groups. In each FunctionsItem the sixth
     * argument is the enabled flag that matches the chosen colour, and the seventh is true only
     * for separators.
     */
    public ArrayList<FunctionsItem> getFunctionsArray() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);


        ArrayList<FunctionsItem> functionsItemArrayList = new ArrayList<>();

        // Direct sale mode disables the close-table tile here and the note tile further down.
        boolean directSaleActive = new SharedPreferencesManager(mContext).loadIsDirectSaleActive();
        int color;

        //Categorie "Tisch"
        /*********************************************************************************************/
        color = directSaleActive ? R.color.disabled_functions : R.color.guestcheck_operations;
        // Closing a table is gated only on direct sale, with no permission or booking check.
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_CLOSE_TABLE, mContext.getString(R.string.BUTTON_FUNCTIONS_CLOSE_TABLE), R.drawable.ic_icons8_guestcheck_close, false, false, !directSaleActive, false, color));

        boolean separateAvailable = isSeparateAvailable();
        color = separateAvailable ? R.color.guestcheck_operations : R.color.disabled_functions;
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_SEPARATE, mContext.getString(R.string.BUTTON_FUNCTIONS_GC_SPLIT), R.drawable.ic_icons8_separate_guestcheck, false, false, separateAvailable, false, color));

        boolean rebookAvailable = isRebookAvailable();
        color = rebookAvailable ? R.color.guestcheck_operations : R.color.disabled_functions;
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_REBOOK, mContext.getString(R.string.REBOOK_TABLE), R.drawable.ic_icons8_change_guestcheck, false, false, rebookAvailable, false, color));

        boolean stornoAvailable = isStornoAvailable();
        color = stornoAvailable ? R.color.attention : R.color.disabled_functions;
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_STORNO, mContext.getString(R.string.BUTTON_FUNCTIONS_STORNO), R.drawable.ic_icons8_void, false, false, stornoAvailable, false, color));

        // Discard depends only on the operator permission, so it stays enabled even with no
        // bookings, unlike split, rebook and storno.
        boolean discardGCAvailable = isDiscardGCAvailable();
        color = discardGCAvailable ? R.color.void_receipt : R.color.disabled_functions;
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_DISCARD, mContext.getString(R.string.BUTTON_FUNCTIONS_DISCARD_TABLE), R.drawable.ic_icons8_delete_receipt, false, false, discardGCAvailable, false, color));


        //Separator
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

        //Categorie "Preisänderung"
        /*********************************************************************************************/
        color = R.color.modifier;
        // Discounts are always enabled; no condition is checked.
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_MODIFIER, mContext.getString(R.string.BUTTON_FUNCTIONS_DISCOUNTS), R.drawable.ic_icons8_discount,false, true, true, false, color));

        //Separator
        if (isBarcodeScannerAvailable()) {
            // The scanner separator and tile appear only on devices reporting a camera feature and
            // at least one camera; the same check is run again for the enabled flag.
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

            functionsItemArrayList.add(new FunctionsItem(FUNCTION_BARCODE_SCANNER_EX, mContext.getString(R.string.BUTTON_FUNCTIONS_BARCODE_SCANNER), R.drawable.icon_barcode, false, false, isBarcodeScannerAvailable(), false, R.color.modifier));
        }

        //Separator

        functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

        //Speisendokumentation
        if (isMealDocumentationAvailable()) {
            color = R.color.payment_options;
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_MEAL_DOCUMENTATION, mContext.getString(R.string.BUTTON_FUNCTIONS_MEAL_DOCUMENTATION), R.drawable.ic_icons8_address_3, false, false, true, false, color));
        }
        // The hospitality tile is added only when the hospitality preference is set.
        if (pref.loadHasHospitality()) {
            boolean hospitalityAllowed = isHospitalityAllowed();
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_HOSPITALITY, mContext.getString(R.string.HOSPITALITY_FUNCTIONS), R.drawable.outline_receipt_long_24, true, false, hospitalityAllowed, false, hospitalityAllowed ? R.color.payment_options : R.color.disabled_functions));
        }
        //Beleg
        boolean enableNote = !new SharedPreferencesManager(mContext).loadIsDirectSaleActive();
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_NOTE, mContext.getString(R.string.BUTTON_FUNCTIONS_NOTE), R.drawable.ic_icons8_bill, false, false, enableNote, false, enableNote ? R.color.payment_options : R.color.disabled_functions));

        //Rechnung
        boolean invoiceAllowd = isInvoiceAllowd();
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_CHIT, mContext.getString(R.string.BUTTON_FUNCTIONS_CHIT), R.drawable.ic_icons8_bill, true, false, invoiceAllowd, false, invoiceAllowd ? R.color.payment_options : R.color.disabled_functions));

        //Change printer
        boolean enablePrinterChange = pref.loadPrinterList().length() > 0;
        // Printer switching is enabled only when the stored printer list is non-empty; an empty
        // list greys the tile but still shows it.
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_CHANGE_PRINTER_PROFILE, mContext.getString(R.string.BUTTON_PRINTER), R.drawable.ic_icons8_bill, false, true, enablePrinterChange, false, enablePrinterChange ? R.color.payment_options : R.color.disabled_functions));

        //Separator
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

        //Categorie "Finalisierungsmethoden"
        /*********************************************************************************************/
        boolean financeAllowed = isFinanceAllowed();
        // One colour is computed for all media tiles, so every payment method shares the enabled
        // state from isFinanceAllowed.
        color = financeAllowed ? R.color.payment_finalization : R.color.disabled_functions;

        ArrayList<MediaStatus> mediaStatuses = (ArrayList<MediaStatus>) new DbMediaStatus(mContext).getAll();

        for (int i = 0; i < mediaStatuses.size(); i++) {
            MediaStatus mediaStatus = mediaStatuses.get(i);

            int icon;
            // Icon choice: eftMedia 0 gives cash and any other value a card; a non-null script
            // context other than "Default" then replaces either with the voucher icon. E.g.
            // eftMedia 1 with context "Default" stays a card, while eftMedia 0 with any other
            // context text becomes a voucher.
            if (mediaStatus.getEftMedia() == 0) {
                icon = R.drawable.ic_icons8_cash;
            } else {
                icon = R.drawable.ic_icons8_credit_card;
            }

            if (mediaStatus.getScriptPaymentContext() != null) {
                if (!mediaStatus.getScriptPaymentContext().equals("Default")) {
                    icon = R.drawable.ic_icons8_voucher;
                }
            }

            // The media number becomes the tile id, which getSelectedMediaStatus matches later.
            functionsItemArrayList.add(new FunctionsItem(mediaStatus.getNo(), mediaStatus.getName(), icon, false, false, financeAllowed, false, color));
        }

        if (isPartialPaymentAllowed()) {
            // isNegativeAmount returns true when the running total is zero or above, so partial
            // payment is enabled only for a non-negative total; a total of -2.50 greys it out.
            boolean negativeAmount = isNegativeAmount();
            color = negativeAmount ? R.color.payment_finalization : R.color.disabled_functions;
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_PARTIAL_PAYMENT, mContext.getString(R.string.FUNCTIONS_PARTIALPAYMENT), R.drawable.ic_icons8_partial_payment, false, false, negativeAmount, false, color));
        }

        boolean deliveryNoteAllowed = isDeliveryNoteAllowed();

        // The delivery note block, including its separator, is added only when the script delivery
        // note preference is active.
        if (deliveryNoteAllowed) {
            //Separator
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_DELIVERY_NOTE, mContext.getResources().getString(R.string.DELIVERY_NOTE), R.drawable.icon_delivery_note, false, false, deliveryNoteAllowed, false, deliveryNoteAllowed ? R.color.payment_finalization : R.color.disabled_functions));
        }

        // Script task groups go last, after all payment tiles.
        addScriptTasks(functionsItemArrayList);

        return functionsItemArrayList;
    }

    /**
     * Builds the shorter list used while splitting: hospitality, invoice and printer tiles, a
     * separator, payment media, then optional partial payment and delivery note. Unlike the full
     * list, payment tiles are always enabled and coloured for finalisation, and no table,
     * discount, barcode or script task tiles are added.
     */
    public ArrayList<FunctionsItem> getSeparateFunctionsArray() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        ArrayList<FunctionsItem> functionsItemArrayList = new ArrayList<>();

        int color;

        if (pref.loadHasHospitality()) {
            boolean hospitalityAllowed = isHospitalityAllowed();
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_HOSPITALITY, mContext.getString(R.string.HOSPITALITY_FUNCTIONS), R.drawable.outline_receipt_long_24, true, false, hospitalityAllowed, false, hospitalityAllowed ? R.color.payment_options : R.color.disabled_functions));
        }

        boolean invoiceAllowd = isInvoiceAllowd();
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_CHIT, mContext.getString(R.string.BUTTON_FUNCTIONS_CHIT), R.drawable.ic_icons8_bill, true, false, invoiceAllowd, false, invoiceAllowd ? R.color.payment_options : R.color.disabled_functions));

        //Change printer
        boolean enablePrinterChange = pref.loadPrinterList().length() > 0;
        // Same printer rule as the full list, but with the fifth constructor flag false.
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_CHANGE_PRINTER_PROFILE, mContext.getString(R.string.BUTTON_PRINTER), R.drawable.ic_icons8_bill, false, false, enablePrinterChange, false, enablePrinterChange ? R.color.payment_options : R.color.disabled_functions));

        //Separator
        functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

        //Finalisierungsmethoden:

        ArrayList<MediaStatus> mediaStatuses = (ArrayList<MediaStatus>) new DbMediaStatus(mContext).getAll();

        for (int i = 0; i < mediaStatuses.size(); i++) {
            MediaStatus mediaStatus = mediaStatuses.get(i);

            if (mediaStatus.getScriptPaymentContext() != null) {
                // Media with a script payment context other than "Default" are dropped unless the
                // stored script version is greater than 5.7.18; a null context or "Default" always
                // passes.
                if (!mediaStatus.getScriptPaymentContext().equals("Default") && !pref.isScriptVersionGreaterNew("5.7.18")) {
                    continue;
                }
            }

            int icon;
            if (mediaStatus.getEftMedia() == 0) {
                icon = R.drawable.ic_icons8_cash;
            } else {
                icon = R.drawable.ic_icons8_credit_card;
            }

            if (mediaStatus.getScriptPaymentContext() != null) {
                if (!mediaStatus.getScriptPaymentContext().equals("Default")) {
                    icon = R.drawable.ic_icons8_voucher;
                }
            }
            // Enabled regardless of isFinanceAllowed, unlike the full list.
            functionsItemArrayList.add(new FunctionsItem(mediaStatus.getNo(), mediaStatus.getName(), icon, false, false, true, false, R.color.payment_finalization));
        }

        // Requires both the general partial payment rule and a script version above 5.7.18.
        if (isPartialPaymentInSeparateAllowed()) {
            boolean negativeAmount = isNegativeAmount();
            color = negativeAmount ? R.color.payment_finalization : R.color.disabled_functions;
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_PARTIAL_PAYMENT, mContext.getString(R.string.FUNCTIONS_PARTIALPAYMENT), R.drawable.ic_icons8_partial_payment, false, false, negativeAmount, false, color));
        }

        boolean deliveryNoteAllowed = isDeliveryNoteAllowed();

        if (deliveryNoteAllowed) {
            //Separator
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));
            functionsItemArrayList.add(new FunctionsItem(FUNCTION_DELIVERY_NOTE, mContext.getResources().getString(R.string.DELIVERY_NOTE), R.drawable.icon_delivery_note, false, false, deliveryNoteAllowed, false, deliveryNoteAllowed ? R.color.payment_finalization : R.color.disabled_functions));
        }

        return functionsItemArrayList;
    }

    /**
     * Linear search over a fresh read of all media statuses; returns the first whose number equals
     * Id, or null when none matches, e.g. for a FUNCTION_ constant that equals no media number.
     */
    public MediaStatus getSelectedMediaStatus(int Id) {
        DbMediaStatus dbMediaStatus = new DbMediaStatus(mContext);
        ArrayList<MediaStatus> mediaStatusList = (ArrayList<MediaStatus>) dbMediaStatus.getAll();

        for (MediaStatus m : mediaStatusList) {
            if (m.getNo() == Id) {
                return m;
            }
        }
        return null;
    }

    /*****************
     * Nur verfuegbar, wenn Buchungen vorhanden sind
     * und keine Belege mit Status 1 existieren
     ******************/

    private boolean areCorrectBookingsAvailable() {
        // Example: three receipts at status 0 and none at status 1 gives true; any receipt at
        // status 1, or no receipt at status 0, gives false.
        DbReceipt dbReceipt = new DbReceipt(mContext);
        List<Receipt> visibleReceipts = dbReceipt.getAll(0);
        List<Receipt> billReceipts = dbReceipt.getAll(1);

        if (visibleReceipts.size() > 0) {
            return billReceipts.size() <= 0;
        } else {
            return false;
        }
    }

    /*****************
     * Splitten
     ******************/

    private boolean isSeparateAvailable() {
        // All four conditions must hold: split permission, not in direct sale, at least one media
        // status, and the booking rule from areCorrectBookingsAvailable.
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        boolean onTableAllowed = pref.loadOperatorPermissionSeparate();
        boolean isInDirectSale = pref.loadIsDirectSaleActive();

        DbMediaStatus dbMediaStatus = new DbMediaStatus(mContext);
        boolean hasMediaStatuses = dbMediaStatus.getAll().size() > 0;

        return onTableAllowed && !isInDirectSale && hasMediaStatuses && areCorrectBookingsAvailable();
    }

    /*****************
     * Umbuchung
     ******************/

    private boolean isRebookAvailable() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        // Needs the rebook permission plus the same booking rule used by storno and split.
        boolean operatorRebookAllowed = pref.loadOperatorPermissionRebook();

        return operatorRebookAllowed && areCorrectBookingsAvailable();
    }

    /*****************
     * Beleg entsorgen
     ******************/

    private boolean isDiscardGCAvailable() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        boolean operatorDiscardAllowed = pref.loadOperatorPermissionDiscard();

        return operatorDiscardAllowed;
    }

    /******************
     * Storno
     *******************/

    private boolean isStornoAvailable() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        boolean operatorStornoAllowed = pref.loadOperatorPermissionStrono();

        return operatorStornoAllowed && areCorrectBookingsAvailable();
    }

    /******************
     * Finalisierung
     *******************/

    private boolean isFinanceAllowed() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        // Decision order: a partial payment setting of 1 blocks finalisation outright; otherwise,
        // with saldo compulsion on, finalisation needs zero receipts at status 1, and with it off
        // finalisation is always allowed. E.g. setting 0, compulsion on and two status-1 receipts
        // gives false.
        if (pref.loadPartialPayment() == 1) { //Split-Zahlung

            return false;
        } else {
            if (pref.loadGCSaldoCompulsion()) {
                DbReceipt dbReceipt = new DbReceipt(mContext);

                return dbReceipt.getAll(1).size() == 0;
            } else {

                return true;
            }
        }
    }

    private boolean isPartialPaymentAllowed() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        boolean partialPayment = pref.loadBookPlusSupported();

        // Without book-plus support the result stays false; with it, the media list is counted, so
        // exactly one medium with partial payment flag 1 still yields false and two yield true.
        if (pref.loadBookPlusSupported()) {
            int countPartialPayment = 0;
            ArrayList<MediaStatus> mediaStatuses = (ArrayList<MediaStatus>) new DbMediaStatus(mContext).getAll();
            for (MediaStatus mediaStatus : mediaStatuses) {
                if (mediaStatus.getPartialPaymentAllowed() == 1) {
                    countPartialPayment++;
                }
            }
            //Mehr als ein Eintrag
            partialPayment = countPartialPayment > 1;
        }

        return partialPayment;
    }

    private boolean isPartialPaymentInSeparateAllowed() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        boolean partialPayment = isPartialPaymentAllowed();
        // Same version check as the media filter in getSeparateFunctionsArray.
        boolean scriptHasFunction = pref.isScriptVersionGreaterNew("5.7.18");

        partialPayment = partialPayment && scriptHasFunction;

        return partialPayment;
    }

    private boolean isDeliveryNoteAllowed() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);
        // Returns the stored script delivery note flag unchanged.
        boolean enable = pref.loadIsDeliverNoteFromScriptActive();
        if (enable) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNegativeAmount() {
        TotalPriceHelper totalPriceHelper = new TotalPriceHelper(mContext);

        // True for a total of zero or more, false only when calculateTotalPrice is below zero;
        // e.g. 0 gives true and -1 gives false.
        return !(totalPriceHelper.calculateTotalPrice() < 0);
    }

    /******************
     * Rechnung
     *******************/

    private boolean isInvoiceAllowd() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        boolean operatorBillAllowed = pref.loadOperatorPermissionSuppressBill();

        return operatorBillAllowed;
    }

    private boolean isHospitalityAllowed() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        boolean hospitalityAllowed = pref.loadHasHospitality();

        return hospitalityAllowed;
    }

    private boolean isMealDocumentationAvailable() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        boolean mealDocumentationAllowed = pref.loadMealDocumentationAvailable();

        return mealDocumentationAllowed;
    }

    private boolean isBarcodeScannerAvailable() {
        // Both checks must pass: the package manager must report a camera feature and the Camera
        // API must count at least one camera.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0;
    }

    private ScriptTaskGroup[] getScriptTasks() {
        SharedPreferencesManager pref = new SharedPreferencesManager(mContext);

        return pref.loadScriptTasks();
    }

    private void addScriptTasks(List<FunctionsItem> items) {
        ScriptTaskGroup[] tasks = getScriptTasks();

        // An empty task configuration adds nothing, not even a separator.
        if (tasks.length == 0) {
            return;
        }

        for (ScriptTaskGroup taskGroup : tasks) {
            // Groups with no tasks are skipped entirely, so they add no separator.
            if (taskGroup.getTasks().length == 0) {
                continue;
            }

            // Each non-empty group is preceded by a separator, even if every task in it is skipped
            // below.
            items.add(new FunctionsItem(FUNCTION_EMPTY, "", 0, false, false, false, true, R.color.app_background));

            for (ScriptTask task : taskGroup.getTasks()) {
                // Tasks lacking an id or name are left out, since the name becomes the label and
                // the id is passed on as the tile's extra argument.
                if (task.getTaskId().isEmpty() || task.getName().isEmpty()) {
                    continue;
                }

                // Every script task tile shares the FUNCTION_SCRIPT_TASK id; only the trailing
                // task id argument tells them apart.
                items.add(new FunctionsItem(FUNCTION_SCRIPT_TASK, task.getName(), getScriptTaskIcon(task.getIconId()), false, false, true, false, R.color.primary, task.getTaskId()));
            }
        }
    }

    private int getScriptTaskIcon(String iconId) {
        // Exact match on "1" to "9"; any other value, such as "0", "01" or " 1", falls back to
        // icon 0.
        if (iconId.contentEquals("1")) {
            return R.drawable.icon_script_tasks_1;
        } else if (iconId.contentEquals("2")) {
            return R.drawable.icon_script_tasks_2;
        } else if (iconId.contentEquals("3")) {
            return R.drawable.icon_script_tasks_3;
        } else if (iconId.contentEquals("4")) {
            return R.drawable.icon_script_tasks_4;
        } else if (iconId.contentEquals("5")) {
            return R.drawable.icon_script_tasks_5;
        } else if (iconId.contentEquals("6")) {
            return R.drawable.icon_script_tasks_6;
        } else if (iconId.contentEquals("7")) {
            return R.drawable.icon_script_tasks_7;
        } else if (iconId.contentEquals("8")) {
            return R.drawable.icon_script_tasks_8;
        } else if (iconId.contentEquals("9")) {
            return R.drawable.icon_script_tasks_9;
        } else {
            return R.drawable.icon_script_tasks_0;
        }
    }
}
