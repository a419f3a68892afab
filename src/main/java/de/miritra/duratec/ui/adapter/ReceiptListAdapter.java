/*
 * Feeds a RecyclerView with one flat list of ReceiptItems: a row for each old receipt, one
 * separator, a row for each new receipt, and a total row that is always last. Each item's layout
 * id also serves as its view type. Receipt rows wire taps to booking helpers: tapping the amount
 * removes one unit, tapping the name adds one, a long press opens the additives screen, and
 * tapping the price opens a dialog for factor, price and info text. Each change runs through the
 * booking validator, the PLU countdown and a helper, then calls notifyDataSetChanged() so every
 * row is rebound from current data. The separator and total rows read their state from the
 * database and shared preferences, not from the adapter's lists.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.ui.adapteritems.ReceiptItem;
import de.miritra.duratec.ui.adapteritems.ReceiptSeparator;
import de.miritra.duratec.ui.adapteritems.ReceiptTotal;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.AdditiveFormatter;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.BookingReceiptHelper;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.DiscountHelper;
import de.miritra.duratec.util.helper.FactorWindowHelper;
import de.miritra.duratec.util.helper.FrenchMenuFormatter;
import de.miritra.duratec.util.helper.FrenchMenuHelper;
import de.miritra.duratec.util.helper.ReceiptBookingValidator;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.helper.VoiceOrderingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "ReceiptListAdapter";


    /**
     * Receipts shown above the separator. The list is kept by reference, not copied, and is passed
     * to the booking validator and the position helper.
     */
    private ArrayList<Receipt> oldReceipts;
    /**
     * Receipts shown between the separator and the total. The list is held by reference, so
     * addNewReceipt and removeLastNewReceipt also change the caller's list.
     */
    private ArrayList<Receipt> newReceipts;
    /**
     * Rows in display order: old receipts, then one separator, then new receipts, then exactly one
     * total. Indexes here are adapter positions, and inserts and removals rely on the total being
     * last.
     */
    private ArrayList<ReceiptItem> mItems;
    private Context mContext;
    private LinearLayout mFmMenuBar;
    /**
     * Shared by all holders. It is replaced each time the factor dialog opens with speech
     * recognition available, and the dialog's dismiss listener cancels whichever handler is
     * current.
     */
    private VoiceOrderingHandler voiceOrderingHandler;
    /**
     * Reassigned with a fresh manager on every receipt-row bind and again when the factor dialog
     * opens.
     */
    private SharedPreferencesManager sharedPreferencesManager;

    public ReceiptListAdapter(Context context, ArrayList<Receipt> oldReceipts, ArrayList<Receipt> newReceipts, LinearLayout mFmMenuBar) {
        this.mContext = context;
        this.oldReceipts = oldReceipts;
        this.newReceipts = newReceipts;
        this.mFmMenuBar = mFmMenuBar;
        mItems = new ArrayList<>();

        // Example: 2 old and 3 new receipts give 7 items, with the separator at index 2 and the
        // total at index 6.
        for (int i = 0; i < this.oldReceipts.size(); i++) {
            Receipt oldReceipt = this.oldReceipts.get(i);
            ReceiptItem newReceipt = new ReceiptItem(oldReceipt);
            mItems.add(newReceipt);
        }

        // The separator is added even when there are no old receipts; its holder decides from the
        // database whether the header is visible.
        ReceiptSeparator receiptSeparator = new ReceiptSeparator();
        ReceiptItem separator = new ReceiptItem(receiptSeparator);
        mItems.add(separator);
        for (int i = 0; i < this.newReceipts.size(); i++) {
            Receipt newReceipt = this.newReceipts.get(i);
            ReceiptItem newReceiptItem = new ReceiptItem(newReceipt);
            mItems.add(newReceiptItem);
        }
        // The total goes last, and addNewReceipt and removeLastNewReceipt depend on that position.
        ReceiptTotal receiptTotal = new ReceiptTotal();
        ReceiptItem newReceiptTotal = new ReceiptItem(receiptTotal);
        mItems.add(newReceiptTotal);

    }

    /**
     * Returns null when there are no new receipts.
     */
    public Receipt getLastNewReceipt() {
        Receipt receipt = null;

        if (newReceipts.size() > 0) {
            receipt = newReceipts.get(newReceipts.size() - 1);
        }
        return receipt;
    }

    public void removeLastNewReceipt() {
        if (newReceipts.size() > 0) {
            // The matching row is the item just before the total. With 2 old and 3 new receipts (7
            // items), it is index 5. With no new receipts nothing is removed. Neither this method
            // nor addNewReceipt notifies the RecyclerView, so the caller has to.
            newReceipts.remove(newReceipts.size() - 1);

            //remove the item before the total item
            mItems.remove(mItems.size() - 2);
        }

    }

    public void addNewReceipt(Receipt pressedReceipt) {
        // The row is inserted at size-1, right before the total item, so the total stays last.
        newReceipts.add(pressedReceipt);
        //add new item before total item
        mItems.add(mItems.size() - 1, new ReceiptItem(pressedReceipt));
    }


    /**
     * Shows or hides the bar with the French-menu and PLU buttons. The French-menu button counts
     * only when French menus are active, navigation is the default type and PLU editing is not in
     * progress, and then only if the French-menu booking is valid. The PLU button counts when PLU
     * editing is enabled but not in progress and navigation is the default type. The bar is hidden
     * if neither counts; otherwise it is shown, with the separator only when both count.
     */
    public void checkButtonBar() {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        boolean fmButtonOn = false;
        boolean pluButtonOn = false;
        if (sharedPreferencesManager.loadIsFMActive() && sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT && !sharedPreferencesManager.loadIsPluEditActive()) {
            FrenchMenuHelper frenchMenuHelper = new FrenchMenuHelper(mContext);
            fmButtonOn = frenchMenuHelper.checkIfFrenchMenuBookingIsValid();

            // Hidden here first; the branch below shows the bar again if either button counts.
            mFmMenuBar.setVisibility(View.GONE);

        }


        if (!sharedPreferencesManager.loadIsPluEditActive() && sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT && sharedPreferencesManager.loadPluEditEnabled()) {
            pluButtonOn = true;
        }

        if (!fmButtonOn && !pluButtonOn) {
            mFmMenuBar.setVisibility(View.GONE);
        } else {
            // Only the French-menu button and the separator are toggled here; the bar itself
            // becomes visible whichever button counts.
            View mFmMenuButton = mFmMenuBar.findViewById(R.id.fmMenuButton);
            View separator = mFmMenuBar.findViewById(R.id.separate_fm_plu);
            mFmMenuBar.setVisibility(View.VISIBLE);

            if (fmButtonOn) {
                mFmMenuButton.setVisibility(View.VISIBLE);
            } else {
                mFmMenuButton.setVisibility(View.GONE);
            }

            if (fmButtonOn && pluButtonOn) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }

        //Check plu button

        //if no none button active -> hide view

        //if any one button -> no separator

        //if two buttons -> separator



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are layout resource ids (see getItemViewType), so the type can be inflated
        // directly. attachToRoot is false because the RecyclerView attaches the view itself.
        return getNewViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches because getNewViewHolder creates the holder class for the same layout
        // id.
        switch (getItemViewType(position)) {
            case R.layout.adapter_receipt_list:
                ((ViewHolderReceiptList) holder).bind(getItem(position).getReceipt(), position);
                break;
            case R.layout.adapter_receipt_separator:
                ((ViewHolderReceiptSeparator) holder).bind();
                break;
            case R.layout.adapter_receipt_total:
                ((ViewHolderReceiptTotal) holder).bind();
                break;
        }
    }

    public ReceiptItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Receipts and the separator are tested first. Any other item gets the total layout, and
        // in the rows this class builds that is only the total item.
        if (getItem(position).isReceipt()) {
            return R.layout.adapter_receipt_list;
        } else if (getItem(position).isSeparator()) {
            return R.layout.adapter_receipt_separator;
        } else {
            return R.layout.adapter_receipt_total;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Maps a layout id to its holder class. Unknown ids give null, but getItemViewType returns
     * only the three ids handled here.
     */
    private RecyclerView.ViewHolder getNewViewHolder(View view, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case R.layout.adapter_receipt_list:
                viewHolder = new ViewHolderReceiptList(view);
                break;
            case R.layout.adapter_receipt_separator:
                viewHolder = new ViewHolderReceiptSeparator(view);
                break;
            case R.layout.adapter_receipt_total:
                viewHolder = new ViewHolderReceiptTotal(view);
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * Changes the background only while countdown is configured. A countdown PLU with a negative
     * remaining count is shown in the attention color, any other receipt in the app background.
     */
    private void markTextField(LinearLayout pluLayout, CountdownPluManager countdownPluManager, Receipt receipt) {
        // When no countdown is configured the background is left as it is, so a recycled row keeps
        // the color an earlier bind gave it.
        if (countdownPluManager.countdownPluConfigured()) {
            if (countdownPluManager.isCountdownPlu(receipt.getNo())) {
                // Example: a countdown PLU with a count of -1 gets the attention color, while a
                // count of 0 gets the app background.
                if (countdownPluManager.getOneItemCount(receipt.getNo()) < 0) {
                    pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                } else {
                    pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                }
            } else {
                pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
            }
        }
    }

    private interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    public interface OnArticleClickListener {
        void onArticleClick(Receipt currentReceipt);
    }

    class ViewHolderReceiptTotal extends RecyclerView.ViewHolder {

        @BindView(R.id.receipt_total)
        TextView receiptTotal;
        @BindView(R.id.receipt_deposit_panel)
        View receiptDepositPanel;
        @BindView(R.id.receipt_deposit)
        TextView receiptDeposit;

        public ViewHolderReceiptTotal(View itemView) {
            super(itemView);

            // Fills the @BindView fields below through the matching _ViewBinding class, which
            // throws if a required view is missing.
            ButterKnife.bind(this, itemView);

        }

        /**
         * Takes the total from TotalPriceHelper rather than from mItems. The deposit panel is
         * shown only for a deposit above zero, with a leading minus: a deposit of 2.5 shows "-"
         * followed by formatPrice("2.5"). A deposit of 0 or less hides the panel.
         */
        public void bind() {
            TotalPriceHelper priceHelper = new TotalPriceHelper(mContext);
            Utilities utilities = new Utilities(mContext);

            String totalNewPrice, totalPrice;
            totalNewPrice = String.valueOf(priceHelper.calculateNewReceiptPrice());
            totalPrice = String.valueOf(priceHelper.calculateTotalPrice());

            receiptTotal.setText(utilities.formatPrice(totalPrice));

            SharedPreferencesManager manager = new SharedPreferencesManager(mContext);
            double depositSum = manager.loadDeposit();
            if (depositSum > 0) {
                receiptDepositPanel.setVisibility(View.VISIBLE);
                receiptDeposit.setText("-" + utilities.formatPrice(String.valueOf(depositSum)));
            } else {
                receiptDepositPanel.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolderReceiptSeparator extends RecyclerView.ViewHolder {

        @BindView(R.id.separate_header)
        LinearLayout separateHeader;

        public ViewHolderReceiptSeparator(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }

        public void bind() {
            // Queries the database on every bind. The header is hidden when getAll(0) returns no
            // receipts, whatever the adapter's oldReceipts list holds.
            DbReceipt dbReceipt = new DbReceipt(mContext);
            List<Receipt> oldReceiptList = dbReceipt.getAll(0);

            if (oldReceiptList.size() == 0) {
                separateHeader.setVisibility(View.GONE);
            } else {
                separateHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ViewHolderReceiptList extends RecyclerView.ViewHolder {

        @BindView(R.id.amountNumber)
        Button amountNumber;
        @BindView(R.id.title)
        TextView articleName;
        @BindView(R.id.price)
        TextView articlePrice;
        @BindView(R.id.additive_layout)
        LinearLayout additiveLayout;
        @BindView(R.id.additive_price)
        TextView additivePrice;
        @BindView(R.id.info_layout)
        LinearLayout infoLayout;
        @BindView(R.id.info_text)
        TextView infoText;
        @BindView(R.id.priceHelper)
        RelativeLayout priceHelper;
        @BindView(R.id.additiveList)
        RecyclerView additiveList;
        @BindView(R.id.plu_Layout)
        LinearLayout pluLayout;
        @BindView(R.id.plu_no)
        TextView pluNo;

        /**
         * Singleton, so every holder reads and books against the same countdown state.
         */
        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        /**
         * Passed as the additions list to the additive adapter of "F" rows, together with the
         * French-menu groups loaded in bind().
         */
        List<ReceiptAddition> receiptAdditions = new ArrayList<>();
        /**
         * Passed to the additive adapter of "P" rows. The "F" case declares a local list with the
         * same name that hides this field.
         */
        List<ReceiptFmGroup> receiptFmGroupList = new ArrayList<>();

        public ViewHolderReceiptList(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one receipt row and wires its listeners. Holders are recycled, so every listener
         * is set or cleared on each bind, and "D" rows remove the ones set earlier in this method.
         * position is the adapter position at bind time, while some handlers also read
         * getAdapterPosition() at click time. Each change ends in notifyDataSetChanged(), which
         * rebinds all rows.
         */
        public void bind(final Receipt receipt, final int position) {

            CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(mContext);

            Utilities utilities = new Utilities(mContext);
            DbPlu dbPlu = new DbPlu(mContext);
            // Null when no PLU has this receipt's number; the PLU number display and the "F" name
            // both check for that.
            Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));

            sharedPreferencesManager = new SharedPreferencesManager(mContext);
            BookingReceiptHelper bookingReceiptHelper = new BookingReceiptHelper(mContext);
            FactorWindowHelper factorWindowHelper = new FactorWindowHelper(mContext);
            ReceiptBookingValidator receiptBookingValidator = new ReceiptBookingValidator();

            // With PLU editing disabled, pluNo's visibility is not touched, so it keeps what the
            // layout or an earlier bind set.
            if (sharedPreferencesManager.loadPluEditEnabled()) {
                if (plu != null) {
                    pluNo.setVisibility(View.VISIBLE);
                    pluNo.setText(String.valueOf(plu.getNo()));
                } else {
                    pluNo.setVisibility(View.GONE);
                }
            }

            // Reduce by one
            amountNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only category 1 receipts can be changed; taps on rows of other categories do
                    // nothing.
                    if (receipt.getCategory() == 1) {
                        if (receiptBookingValidator.isMinusBookingValid(newReceipts, oldReceipts, position)) {
                            // Turns the current adapter position into an index in newReceipts with
                            // the help of the old receipts. The bounds check below skips results
                            // outside that list, including negative ones.
                            int newReceiptPosition = bookingReceiptHelper.getNewReceiptPosition(getAdapterPosition(), oldReceipts);
                            if (newReceiptPosition >= 0 && newReceiptPosition < newReceipts.size()) {
                                //When minus receipt and countdownPlu
                                //- delete previous add
                                //- remove receipt
                                //- update the receipt
                                countdownBookingHelper.deleteCountdownPlus(plu, newReceipts, receipt);
                                // deleteCountdownPlus runs first, before minusReceipt reduces the
                                // receipt. mItems and the click-time adapter position go to the
                                // helper with the index.
                                bookingReceiptHelper.minusReceipt(receipt, newReceipts, newReceiptPosition, mItems, getAdapterPosition());
                                notifyDataSetChanged();
                                // For French-menu receipts the button bar is recomputed, because
                                // its French-menu button depends on
                                // checkIfFrenchMenuBookingIsValid().
                                if (receipt.getType().equals("F")) {
                                    checkButtonBar();
                                }
                            }
                        }
                    }

                }
            });

            // add by one
            articleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (receipt.getCategory() == 1) {
                        //Check if Valid or not
                        if (countdownPluManager.checkIfRepeatBookingPossible(receipt, 1, mContext)) {

                            if (receiptBookingValidator.isBookingValid(newReceipts, oldReceipts, position)) {
                                // The receipt is added only when the validator accepts it, and the
                                // countdown is booked after the add. A refusal from the validator
                                // shows no message.
                                bookingReceiptHelper.addReceipt(receipt);
                                notifyDataSetChanged();

                                if (receipt.getType().equals("F")) {
                                    checkButtonBar();
                                }

                                //Check PLU Countdown
                                // whereby it is checked befor if repeat order is possible
                                // soldout is -number

                                countdownBookingHelper.bookPluFromBon(receipt, 1, false);
                            }

                        } else {
                            Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
                        }

                    }

                }
            });


            //Long Click Event [goTo Additives]
            if (receipt.getCategory() == 1) {
                // Returning false when the receipt has no additions leaves the long press
                // unconsumed, and the additives screen is not opened.
                articleName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
                        // Additions are read from the database at press time, not when the row is
                        // bound.
                        List<ReceiptAddition> additionList = dbReceiptAddition.getAll(receipt.getId(), 0);

                        if (additionList.size() >= 1) {
                            AppTracking.getInstance().trackReceiptEdit();
                            BookingHelper bookingHelper = new BookingHelper(mContext);
                            bookingHelper.goToAdditives(plu, receipt, true);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            } else {
                // Cleared so a recycled holder does not keep the long-press listener of an earlier
                // category-1 row.
                articleName.setOnLongClickListener(null);
            }

            //Get Factor Window
            priceHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (receipt.getCategory() == 1) {
                        // The factor dialog opens only for category 1 receipts that pass the
                        // booking validator.
                        if (receiptBookingValidator.isBookingValid(newReceipts, oldReceipts, position)) {
                            // Create Dialog and get input from user

                            final View view = LayoutInflater.from(mContext).inflate(R.layout.article_factor_dialog, null);
                            final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.AlertDialogAndroid)
                                    .setView(view)
                                    .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Looked up again from the same inflated view, so the
                                            // values read are what the user typed.
                                            final EditText mArticleFactor = view.findViewById(R.id.editFactor);
                                            final EditText mArticlePriceField = view.findViewById(R.id.editPrice);
                                            final EditText mArticleInfoField = view.findViewById(R.id.editArticleInfo);

                                            String articleFactor = mArticleFactor.getText().toString();
                                            String articlePrice = mArticlePriceField.getText().toString();
                                            String articleInfo = mArticleInfoField.getText().toString();

                                            // An empty factor keeps the receipt's current factor,
                                            // which gives a countdown change of 0.
                                            if (articleFactor.length() == 0) {
                                                articleFactor = receipt.getFactor();
                                            }

                                            // The countdown is checked with the change from the receipt's factor.
                                            int factorChange = Integer.parseInt(articleFactor) - (int) receipt.getFactorAsFloat();
                                            // Example: a receipt with factor 3 changed to 5 gives
                                            // factorChange 2, so two more units are checked and
                                            // later booked; changing it to 1 gives -2. The float
                                            // factor is truncated by the cast before subtracting.
                                            if (countdownPluManager.checkIfRepeatBookingPossible(receipt, factorChange, mContext)) {

                                                // The countdown approval comes before input
                                                // validation. factorReceipt and the countdown
                                                // booking run only for valid input; invalid input
                                                // shows a toast and books nothing.
                                                if (factorWindowHelper.validateInputReceipt(mArticleFactor, mArticlePriceField, mArticleInfoField, plu, receipt)) {
                                                    bookingReceiptHelper.factorReceipt(receipt, articleFactor, articleInfo, articlePrice, plu);

                                                    //Check PLU Countdown
                                                    // whereby it is checked befor if repeat order is possible
                                                    // soldout is -number

                                                    countdownBookingHelper.bookPluFromBon(receipt, factorChange, false);
                                                } else {
                                                    factorWindowHelper.showToast(articleFactor, articlePrice, plu.getPricetype());
                                                }

                                                // Runs after both valid and invalid input, rebinding
                                                // every row.
                                                notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Stops the current speech handler when the dialog
                                            // closes, whether through OK, Cancel or any other
                                            // dismissal.
                                            if (voiceOrderingHandler != null) {
                                                voiceOrderingHandler.cancel(false);
                                            }
                                        }
                                    })
                                    .create();
                            // Looked up here to prepare the dialog before it is shown; the OK
                            // handler reads the same fields again at click time.
                            final EditText mArticleFactor = view.findViewById(R.id.editFactor);
                            final EditText mArticlePriceField = view.findViewById(R.id.editPrice);
                            final EditText mArticleInfoField = view.findViewById(R.id.editArticleInfo);
                            final RelativeLayout relativeLayout = view.findViewById(R.id.recog_comp);

                            //Check Setting for visibility mode
                            sharedPreferencesManager = new SharedPreferencesManager(mContext);
                            // 0 shows the speech area, 1 hides it but keeps its space, and 2
                            // removes it from the layout. Any other value leaves the layout's own
                            // visibility.
                            int visibilityMode = sharedPreferencesManager.loadVisibility(mContext);

                            switch (visibilityMode) {
                                case 0:
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    relativeLayout.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    relativeLayout.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            final ImageButton btn_takeOrder = (ImageButton) view.findViewById(R.id.btn_TakeOrder);

                            // Without speech recognition on the device, the speech button is made
                            // invisible and no new handler is created for this dialog.
                            if (SpeechRecognizer.isRecognitionAvailable(mContext)) {
                                final RecognitionProgressView recognitionProgressViewFactor = (RecognitionProgressView)
                                        view.findViewById(R.id.animation_TakeOrder);

                                recognitionProgressViewFactor.setColors(new int[]{
                                        ContextCompat.getColor(mContext, R.color.color1),
                                        ContextCompat.getColor(mContext, R.color.color2),
                                        ContextCompat.getColor(mContext, R.color.color3),
                                        ContextCompat.getColor(mContext, R.color.color4),
                                        ContextCompat.getColor(mContext, R.color.color5)
                                });
                                // Five maximum bar heights in dp, one for each of the five colors
                                // set above.
                                int[] heights = {30, 38, 29, 40, 26};
                                recognitionProgressViewFactor.setBarMaxHeightsInDp(heights);
                                // Replaces the adapter-wide handler, so the dismiss listener
                                // cancels this dialog's recognizer.
                                voiceOrderingHandler = new VoiceOrderingHandler(recognitionProgressViewFactor);
                                voiceOrderingHandler.setmOrderField(mArticleInfoField, btn_takeOrder);
                                voiceOrderingHandler.setRecognitionViewProperties(2);

                                btn_takeOrder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Recognition starts only when the button is pressed, and
                                        // it uses the application context.
                                        voiceOrderingHandler.initSpeechToText(mContext.getApplicationContext());
                                        voiceOrderingHandler.setRecognizerListenerToView();
                                        voiceOrderingHandler.animateRecognitionView(0);
                                    }
                                });

                            } else {
                                btn_takeOrder.setVisibility(View.INVISIBLE);
                            }
                            //Preload some values from article
                            factorWindowHelper.setEditTextFieldsReceipt(mArticleFactor, mArticlePriceField, mArticleInfoField, plu, receipt);

                            // Selecting the whole factor on focus lets typing replace it at once.
                            mArticleFactor.setSelectAllOnFocus(true);

                            // Set before show() so the keyboard opens together with the dialog.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dialog.show();

                            // getButton() is called only after show(), because an AlertDialog
                            // creates its buttons when it is first shown.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.primary));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.primary));

                            notifyDataSetChanged();

                        }

                    }
                }
            });

            // Categories 0 and 3 get muted colors and category 1 gets dark ones. Any other
            // category keeps the colors the recycled view already had.
            switch (receipt.getCategory()) {
                case 0:
                case 3:
                    amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.plu_amount));
                    amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    infoText.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    articleName.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    articlePrice.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    pluNo.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    break;
                case 1:
                    amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.secondary));
                    amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    articleName.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    articlePrice.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    pluNo.setTextColor(mContext.getResources().getColor(R.color.font_dark));

                    break;
            }

            // Applied on every bind so a recycled row shows the countdown background of its own
            // receipt when a countdown is configured.
            markTextField(pluLayout, countdownPluManager, receipt);

            // Made visible on every bind, because "D" rows hide it and the holder may be reused
            // for another type.
            additiveList.setVisibility(View.VISIBLE);

            // Only the types "P", "D" and "F" set name, amount and price. Rows of any other type
            // keep the values the recycled view had.
            switch (receipt.getType()) {
                case "P":
                    articleName.setText(utilities.getNameForReceipt(receipt, plu, null));
                    amountNumber.setText(receipt.getFactor());
                    // Category 0 shows the stored price formatted. Other categories show the
                    // result of calcPriceForReceiptAllowZeroOrNegative from the factor and the
                    // price.
                    if (receipt.getCategory() == 0) {
                        articlePrice.setText(utilities.formatPrice(receipt.getPrice()));
                    } else {
                        String price = utilities.calcPriceForReceiptAllowZeroOrNegative(receipt.getFactor(), receipt.getPrice());
                        articlePrice.setText(price);
                    }

                    DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
                    // The list shown is the one from getAllPlusSubReceiptsView, with the additions
                    // from getAllSend appended below.
                    List<ReceiptAddition> showReceiptAdditions = dbReceiptAddition.getAllPlusSubReceiptsView(receipt.getId(), 0);
                    List<ReceiptAddition> addSendAdditions = dbReceiptAddition.getAllSend(receipt.getId(), 1);

                    if (showReceiptAdditions.size() > 0 || addSendAdditions.size() > 0) {
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                        additiveList.setLayoutManager(mLayoutManager);

                        // Add sent additions, one per number
                        Map<Object, ReceiptAddition> mapInCountdownPlu = new HashMap<>();
                        if (addSendAdditions.size() > 0) {
                            for (ReceiptAddition receiptAddition:addSendAdditions) {
                                // Keyed by addition number, so a later addition with the same
                                // number replaces the earlier one. Sent additions numbered 5, 5
                                // and 7 add two entries: the second 5 and the 7.
                                mapInCountdownPlu.put(receiptAddition.getNo(), receiptAddition);
                            }
                            // HashMap iteration order is unspecified, so the order of the appended
                            // sent additions is not fixed.
                            for (Map.Entry<Object, ReceiptAddition> entry : mapInCountdownPlu.entrySet()) {
                                showReceiptAdditions.add(entry.getValue());
                            }
                        }


                        ReceiptAdditiveListAdapter receiptAdditiveListAdapter = new ReceiptAdditiveListAdapter(mContext, showReceiptAdditions, receiptFmGroupList, receipt, true);
                        additiveList.setAdapter(receiptAdditiveListAdapter);
                    } else {
                        // Cleared so a recycled row does not show an earlier receipt's additions.
                        additiveList.setAdapter(null);
                    }

                    // The formatter receives the additive layout and the price view; no reference
                    // to it is kept once the constructor returns.
                    AdditiveFormatter additiveFormatter = new AdditiveFormatter(mContext, receipt, additiveLayout, articlePrice);
                    break;
                case "D":
                    amountNumber.setText("");
                    // Discount rows have no amount: the button text is cleared and its background
                    // replaced.
                    amountNumber.setBackgroundResource(R.drawable.button_blank);
                    DbDiscount dbDiscount = new DbDiscount(mContext);
                    Discount discount = dbDiscount.getOneByNumber(receipt.getNo());

                    TotalPriceHelper totalPriceHelper = new TotalPriceHelper(mContext);
                    // The price shown comes from TotalPriceHelper for this receipt and its
                    // category, not from the receipt's stored price.
                    double discountPrice = totalPriceHelper.calculateDiscountPrice(receipt, receipt.getCategory());

                    articlePrice.setText(utilities.formatPrice(String.valueOf(discountPrice)));

                    DiscountHelper discountHelper = new DiscountHelper(mContext);
                    // Falls back to the UNDEFINED text when the discount string is empty.
                    String discountString = discountHelper.getDiscountString(discount).isEmpty() ? mContext.getString(R.string.UNDEFINED) : discountHelper.getDiscountString(discount);
                    articleName.setText(discountString);

                    additiveList.setVisibility(View.GONE);

                    // Discount rows cannot be edited, so the listeners set earlier in this bind
                    // are removed again.
                    articleName.setOnClickListener(null);
                    articleName.setOnLongClickListener(null);
                    amountNumber.setOnClickListener(null);
                    priceHelper.setOnClickListener(null);
                    break;
                case "F":
                    // Without a PLU the name is left empty.
                    if (plu != null) {
                        articleName.setText(plu.getName());
                    } else {
                        articleName.setText("");
                    }

                    amountNumber.setText(receipt.getFactor());
                    // Same as for "P", except that categories other than 0 use calcPriceForReceipt
                    // instead of the variant used for "P" rows.
                    if (receipt.getCategory() == 0) {
                        articlePrice.setText(utilities.formatPrice(receipt.getPrice()));
                    } else {
                        articlePrice.setText(utilities.calcPriceForReceipt(receipt.getFactor(), receipt.getPrice()));
                    }

                    //set addition prices
                    DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
                    // Loaded for this receipt only; this local list hides the field of the same
                    // name.
                    List<ReceiptFmGroup> receiptFmGroupList = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
                    if (receiptFmGroupList.size() > 0) {
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                        additiveList.setLayoutManager(mLayoutManager);
                        ReceiptAdditiveListAdapter receiptAdditiveListAdapter = new ReceiptAdditiveListAdapter(mContext, receiptAdditions, receiptFmGroupList, receipt, true);
                        additiveList.setAdapter(receiptAdditiveListAdapter);
                    } else {
                        additiveList.setAdapter(null);
                    }

                    FrenchMenuFormatter fmFormatter = new FrenchMenuFormatter(mContext, receipt, additiveLayout, false);
                    // The additive price text comes from the French-menu formatter, which also
                    // receives the additive layout.
                    additivePrice.setText(fmFormatter.getAdditivesPriceString());
                    break;
            }

            // The info line is shown only for non-null, non-empty text. Otherwise it is hidden, so
            // a recycled row drops an earlier receipt's info.
            if (receipt.getText() != null) {
                if (receipt.getText().length() > 0) {
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setText(receipt.getText());
                } else {
                    infoLayout.setVisibility(View.GONE);
                }
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }


    }

}
