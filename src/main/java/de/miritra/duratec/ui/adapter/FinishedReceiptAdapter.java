/*
 * Lists receipt lines in a RecyclerView, followed by one separator row and one total row. The
 * constructor wraps each Receipt in a ReceiptItem and then appends the separator and total items,
 * so the row count is the receipt count plus two. getItemViewType returns a layout resource id for
 * each row. onCreateViewHolder inflates that id directly and maps it to one of three holders, and
 * onBindViewHolder casts by the same id. Binding creates fresh database helpers and preference
 * readers on every call instead of caching their results.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import de.miritra.duratec.util.helper.AdditiveFormatter;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.DiscountHelper;
import de.miritra.duratec.util.helper.FrenchMenuFormatter;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishedReceiptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-wide preferences handle, replaced on each receipt-row bind. The separator and total
     * holders use their own local instances instead.
     */
    SharedPreferencesManager sharedPreferencesManager;
    private Context mContext;
    /**
     * Row model in display order: positions 0 to n-1 are the receipts, n is the separator and n+1
     * is the total. For three receipts, positions 3 and 4 hold the separator and the total, five
     * rows in all.
     */
    private ArrayList<ReceiptItem> mItems;
    private ArrayList<Receipt> finishedReceipts;
    private boolean isSeparation;


    /**
     * finishedReceipts must be non-null because its size is read at once. An empty list still
     * yields two rows, the separator and the total.
     */
    public FinishedReceiptAdapter(Context context, ArrayList<Receipt> finishedReceipts, boolean isSeparation) {

        this.mContext = context;
        this.finishedReceipts = finishedReceipts;
        this.isSeparation = isSeparation;
        mItems = new ArrayList<>();

        for (int i = 0; i < finishedReceipts.size(); i++) {
            Receipt receipt = finishedReceipts.get(i);
            mItems.add(new ReceiptItem(receipt));

        }

        // Appended after the loop, so the separator and total occupy the last two positions
        // whatever the receipt count.
        ReceiptSeparator receiptSeparator = new ReceiptSeparator();
        mItems.add(new ReceiptItem(receiptSeparator));
        ReceiptTotal receiptTotal = new ReceiptTotal();
        mItems.add(new ReceiptItem(receiptTotal));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout id from getItemViewType, so it is inflated as-is.
        // attachToRoot false leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(mContext)
                .inflate(viewType, parent, false);
        RecyclerView.ViewHolder viewHolder = getNewViewHolder(view, viewType);
        return viewHolder;
    }

    /**
     * Maps the three layout ids to their holders. These are the only values getItemViewType
     * returns, so this adapter's own rows never reach the null fall-through.
     */
    private RecyclerView.ViewHolder getNewViewHolder(View view, int viewType) {
        switch (viewType) {
            case R.layout.adapter_receipt_list:
                return new ViewHolderReceiptList(view);
            case R.layout.adapter_receipt_separator:
                return new ViewHolderReceiptSeparator(view);
            case R.layout.adapter_receipt_total:
                return new ViewHolderReceiptTotal(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item, so each cast below matches the holder that
        // onCreateViewHolder built for the same layout id. Only receipt rows pass their Receipt
        // and position; separator and total rows take no data from mItems.
        int viewType = getItemViewType(position);
        switch (viewType) {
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

    @Override
    public int getItemViewType(int position) {
        // The receipt check comes first. Any item that is neither a receipt nor a separator gets
        // the total layout, which is how the ReceiptTotal item is classified.
        if (getItem(position).isReceipt()) {
            return R.layout.adapter_receipt_list;
        } else if (getItem(position).isSeparator()) {
            return R.layout.adapter_receipt_separator;
        } else {
            return R.layout.adapter_receipt_total;
        }
    }

    /**
     * A position outside 0 to getItemCount()-1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public ReceiptItem getItem(final int position) {
        return mItems.get(position);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Row between the receipt lines and the total; its header is shown or hidden on every bind.
     */
    class ViewHolderReceiptSeparator extends RecyclerView.ViewHolder {

        @BindView(R.id.separate_header)
        LinearLayout separateHeader;


        public ViewHolderReceiptSeparator(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            DbReceipt dbReceipt = new DbReceipt(mContext);
            // The database is queried on every bind. The header is set to GONE, taking no space,
            // when getAll(0) returns an empty list, and to VISIBLE otherwise, so a recycled
            // separator never keeps a stale visibility.
            List<Receipt> allNotSend = dbReceipt.getAll(0);
            if (allNotSend.size() == 0) {
                separateHeader.setVisibility(View.GONE);
            } else {
                separateHeader.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Last row, showing the stored total and, when there is one, a deposit deducted from it.
     */
    class ViewHolderReceiptTotal extends RecyclerView.ViewHolder {
        @BindView(R.id.receipt_total)
        TextView receiptTotal;
        @BindView(R.id.receipt_deposit)
        TextView receiptDeposit;
        @BindView(R.id.receipt_deposit_panel)
        View receiptDepositPanel;

        public ViewHolderReceiptTotal(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
            Utilities utilities = new Utilities(mContext);
            // The total comes from shared preferences, not from the receipts in mItems, so the row
            // shows whatever total was last saved there.
            String totalPriceString = sharedPreferencesManager.loadSeparateInvoiceTotal();
            receiptTotal.setText(utilities.formatPrice(totalPriceString));

            // The deposit panel appears only for a strictly positive deposit; zero or a negative
            // value hides the whole panel. A deposit of 2.5 is shown as "-" followed by
            // formatPrice("2.5").
            if (sharedPreferencesManager.loadDeposit() > 0) {
                receiptDepositPanel.setVisibility(View.VISIBLE);
                receiptDeposit.setText("-" + utilities.formatPrice(String.valueOf(sharedPreferencesManager.loadDeposit())));
            } else {
                receiptDepositPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for one receipt line: article, amount, price, optional PLU number, extras list and
     * info text.
     */
    public class ViewHolderReceiptList extends RecyclerView.ViewHolder {
        /**
         * Manager from getInstance(), used by markTextField to colour countdown PLU rows.
         */
        CountdownPluManager countdownPluManager;
        /**
         * Never filled in this class. For a French-menu line it is handed to the extras adapter as
         * the empty additions list beside the menu groups.
         */
        List<ReceiptAddition> receiptAdditions;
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
         * Likewise never filled here. A product line passes it as the empty group list beside its
         * additions.
         */
        List<ReceiptFmGroup> receiptFmGroupList;

        public ViewHolderReceiptList(View itemView) {
            super(itemView);
            countdownPluManager= CountdownPluManager.getInstance();
            receiptAdditions = new ArrayList<>();
            receiptFmGroupList = new ArrayList<>();
            ButterKnife.bind(this, itemView);
        }

        /**
         * Each bind first resets colours and visibility, then fills the views according to the
         * receipt type "P", "D" or "F". A type other than those three sets none of the name,
         * amount or price texts.
         */
        public void bind(Receipt receipt, final int position) {

            CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(  mContext);
            Utilities utilities = new Utilities(mContext);
            DbPlu dbPlu = new DbPlu(mContext);
            // The PLU is looked up by the receipt number in string form. It supplies the PLU
            // number, the product-line name and the French-menu name.
            Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));

            sharedPreferencesManager = new SharedPreferencesManager(mContext);

            // The PLU number is made visible only when PLU editing is enabled in preferences.
            if(sharedPreferencesManager.loadPluEditEnabled()){
                pluNo.setVisibility(View.VISIBLE);
                pluNo.setText(String.valueOf(plu.getNo()));
            }
            // These resets undo a discount bind on a recycled holder, which swaps the amount
            // button's background for a blank drawable and hides the extras list.
            amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.plu_amount));
            amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_middle));
            infoText.setTextColor(mContext.getResources().getColor(R.color.font_middle));
            articleName.setTextColor(mContext.getResources().getColor(R.color.font_middle));
            articlePrice.setTextColor(mContext.getResources().getColor(R.color.font_middle));
            pluNo.setTextColor(mContext.getResources().getColor(R.color.font_middle));
            // markTextField changes pluLayout only while countdown PLUs are configured.
            markTextField(pluLayout,countdownPluManager,receipt);
            additiveList.setVisibility(View.VISIBLE);

            // Product line: the name, factor and price come from the receipt, followed by its
            // additions.
            if (receipt.getType().equals("P")) {

                articleName.setText(utilities.getNameForReceipt(receipt, plu, null));
                amountNumber.setText(receipt.getFactor());
                articlePrice.setText(utilities.formatPrice(receipt.getPrice()));
                DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
                // Two queries give additions for this receipt: getAll with 0 and getAllSend with
                // 1. Results of the second are appended after the first.
                List<ReceiptAddition> additions = dbReceiptAddition.getAll(receipt.getId(), 0);
                List<ReceiptAddition> sendAdditions = dbReceiptAddition.getAllSend(receipt.getId(),1);


                if(additions.size() > 0 || sendAdditions.size() > 0) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    additiveList.setLayoutManager(linearLayoutManager);
                    // getAllSend results are keyed by their number, so among several with the same
                    // number only the last one read is kept; numbers 5, 5 and 7 add two entries.
                    // HashMap has no fixed order, so the appended entries may come in any order.
                    HashMap<String, ReceiptAddition> map = new HashMap<>();
                    if(sendAdditions.size() > 0){
                        for(ReceiptAddition ra : sendAdditions){
                            map.put(String.valueOf(ra.getNo()), ra);
                        }
                        for (Map.Entry<String, ReceiptAddition> entry : map.entrySet())
                            additions.add(entry.getValue());
                    }
                    ReceiptAdditiveListAdapter additiveListAdapter = new ReceiptAdditiveListAdapter(mContext, additions,receiptFmGroupList,receipt,true);
                    additiveList.setAdapter(additiveListAdapter);
                } else {
                    // Clearing the adapter removes extras left from the receipt this holder showed
                    // before.
                    additiveList.setAdapter(null);
                }
                // The formatter is constructed but not kept. Whatever it does happens in its
                // constructor, which receives the receipt, the additive layout and the price view.
                AdditiveFormatter additiveFormatter = new AdditiveFormatter(mContext, receipt, additiveLayout, articlePrice);
            } else if (receipt.getType().equals("D")) {
                /**discount**/
                amountNumber.setText("");
                // Discount line: the amount stays blank on a blank button background. The price is
                // computed by TotalPriceHelper from the receipt and its category rather than read
                // from the receipt.
                amountNumber.setBackgroundResource(R.drawable.button_blank);
                DbDiscount dbDiscount = new DbDiscount(mContext);
                Discount discount = dbDiscount.getOneByNumber(receipt.getNo());
                TotalPriceHelper totalPriceHelper = new TotalPriceHelper(mContext);
                double discountPrice = totalPriceHelper.calculateDiscountPrice(receipt, receipt.getCategory());
                articlePrice.setText(utilities.formatPrice(String.valueOf(discountPrice)));
                DiscountHelper discountHelper = new DiscountHelper(mContext);

                String discounts;
                // An empty discount description falls back to the UNDEFINED string resource.
                if (!discountHelper.getDiscountString(discount).isEmpty())
                    discounts = discountHelper.getDiscountString(discount);
                else
                    discounts = mContext.getString(R.string.UNDEFINED);
                articleName.setText(discounts);
                // Discount lines have no extras, so the list is hidden rather than emptied.
                additiveList.setVisibility(View.GONE);
            } else if (receipt.getType().equals("F")) {
                // French-menu line: the name comes straight from the PLU rather than from
                // getNameForReceipt, and the extras are menu groups loaded by receipt id.
                articleName.setText(plu.getName());
                amountNumber.setText(receipt.getFactor());
                articlePrice.setText(utilities.formatPrice(receipt.getPrice()));
                DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
                List<ReceiptFmGroup> receiptFmGroups=dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
                if (receiptFmGroups.size()>0) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    additiveList.setLayoutManager(linearLayoutManager);
                    ReceiptAdditiveListAdapter additiveListAdapter = new ReceiptAdditiveListAdapter(mContext, receiptAdditions,receiptFmGroups,receipt,true);
                    additiveList.setAdapter(additiveListAdapter);
                } else {
                    additiveList.setAdapter(null);
                }
                // The menu formatter computes the price string of the menu extras shown in
                // additivePrice. The product branch leaves that view as it was.
                FrenchMenuFormatter frenchMenuFormatter= new FrenchMenuFormatter(mContext,receipt,additiveLayout,false);
                String frenchMenuPrice= frenchMenuFormatter.getAdditivesPriceString();
                additivePrice.setText(frenchMenuPrice);
            }
            // The info line shows only for non-null, non-empty text; both null and "" hide it.
            if(receipt.getText() != null){
                if(receipt.getText().length() > 0){
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setText(receipt.getText());
                } else infoLayout.setVisibility(View.GONE);
            } else infoLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Acts only when countdown PLUs are configured. A countdown PLU with a count below 0 gives the
     * attention colour; any other receipt gives the app background.
     */
    private void markTextField(LinearLayout pluLayout, CountdownPluManager countdownPluManager, Receipt receipt) {
        // With no countdown PLUs configured, the background is left as it was, so a recycled row
        // keeps the colour of its earlier receipt.
        if(countdownPluManager.countdownPluConfigured()){
            if(countdownPluManager.isCountdownPlu(receipt.getNo())) {
                int count = countdownPluManager.getOneItemCount(receipt.getNo());
                // A count of -1 marks the row; a count of exactly 0 still gets the normal
                // background.
                if(count < 0)
                    pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                else
                    pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
            } else {
                pluLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
            }
        }
    }

}
