/*
 * Shows additive items grouped under headers and books or unbooks an item when its row is tapped.
 * getItemViewType returns a layout id as the view type, either a header or a selectable row with
 * or without a price, and onCreateViewHolder inflates that id and pairs it with the matching
 * holder. Binding a header creates its slot in pluCounter, which holds one booked count per header
 * index. Rows change that count through updateElementView, which also keeps the two booked lists
 * aligned by index and checks stock with the countdown manager. Every tap then calls
 * notifyDataSetChanged so header counts and colors are drawn again.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPluName;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluName;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.ui.adapteritems.AdditiveItem;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdditiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every displayed entry, headers and rows, in display order; adapter positions index it
     * directly.
     */
    private List<AdditiveItem> mAdditiveItems;
    /**
     * One entry per booking, so an item booked twice appears twice; counts come from
     * Collections.frequency, which relies on AdditiveItem.equals. It is the caller's list object,
     * so the caller sees every change.
     */
    private List<AdditiveItem> mBookedAdditives;
    private Context mContext;
    /**
     * Booked count per header: slot k belongs to the header whose headerField is k.
     */
    private List<Integer> pluCounter = new ArrayList<Integer>();
    private AdditiveItemSelectListener mAdditiveItemSelectListener;
    /**
     * When true, no receipt is loaded and the receipt factor is fixed at 1.
     */
    private boolean isFrenchMenu = false;
    /**
     * Used only to reach its layout manager when auto-scrolling to the next header.
     */
    private RecyclerView rv;
    /**
     * Bookings still to replay from an edit; rows remove each one as they apply it.
     */
    private ArrayList<AdditiveItem> mAdditiveItemsFromEdit;

    public void setAdditiveItemSelectListener(AdditiveItemSelectListener additiveItemSelectListener) {
        this.mAdditiveItemSelectListener = additiveItemSelectListener;
    }

    public void setFrenchMenu(boolean isFrenchMenu) {
        this.isFrenchMenu = isFrenchMenu;
    }

    public interface AdditiveItemSelectListener {
        void onAdditiveItemSelect(AdditiveItem additiveItem, boolean isFromEdit);

        void onAdditiveItemRemoved();

    }


    /**
     * Aligned with mBookedAdditives by index: every booking adds an empty list here, and removing
     * booking i removes entry i. On removal, a non-empty entry is handed to the countdown manager.
     */
    private ArrayList<ArrayList<Long>> mBookedAdditivesAdditiveList;

    public AdditiveListAdapter(Context context,
                               List<AdditiveItem> additiveItems,
                               List<AdditiveItem> bookedAdditives,
                               ArrayList<ArrayList<Long>> bookedAdditivesAdditiveList,
                               RecyclerView recyclerViewElements,
                               ArrayList<AdditiveItem> additiveItemsFromEdit) {
        this.mContext = context;
        this.mAdditiveItems = additiveItems;
        this.mBookedAdditives = bookedAdditives;
        this.mBookedAdditivesAdditiveList = bookedAdditivesAdditiveList;
        this.mAdditiveItemsFromEdit = additiveItemsFromEdit;
        this.rv = recyclerViewElements;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type is itself a layout resource id, so it can be inflated as is.
        View item = LayoutInflater.from(mContext).inflate(viewType, viewGroup, false);
        return getNewViewHolder(item, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case R.layout.adapter_additive_header:
                ViewHolderAdditiveHeader viewHolderAdditiveHeader = (ViewHolderAdditiveHeader) viewHolder;
                AdditiveItem header = getItem(i);
                viewHolderAdditiveHeader.bind(header);
                break;

            case R.layout.adapter_additive_list_showprice:
            case R.layout.adapter_additive_list:
                ViewHolderAdditiveList viewHolderAdditiveList = (ViewHolderAdditiveList) viewHolder;
                AdditiveItem additiveItem = getItem(i);
                viewHolderAdditiveList.bind(additiveItem, mBookedAdditives);

                // Pending bookings carried over from an edit are applied when a selectable row is
                // bound. Each applied one is removed from the pending list, so it is replayed only
                // once.
                if (mAdditiveItemsFromEdit.size() > 0) {
                    viewHolderAdditiveList.addAdditiveFromEdit(mAdditiveItemsFromEdit);
                }
                break;
        }
    }




    @Override
    public int getItemViewType(int position) {
        // The SelWin is read before the header check, so every item, headers included, must carry
        // one.
        AdditiveItem item = getItem(position);
        boolean isPriceVisible = item.getSelWin().isShowPrice();

        // The header flag wins over the price flag; price visibility only chooses between the two
        // row layouts.
        if (getItem(position).isHeader()) {
            return R.layout.adapter_additive_header;
        } else {
            if (isPriceVisible) {
                return R.layout.adapter_additive_list_showprice;
            } else {
                return R.layout.adapter_additive_list;
            }
        }
    }


    @Override
    public int getItemCount() {
        return mAdditiveItems.size();
    }


    public AdditiveItem getItem(int position) {
        return mAdditiveItems.get(position);
    }


    /**
     * Any other view type yields null; getItemViewType only produces the three ids handled here.
     */
    private RecyclerView.ViewHolder getNewViewHolder(View view, int viewType) {
        switch (viewType) {
            case R.layout.adapter_additive_header:
                return new ViewHolderAdditiveHeader(view);

            case R.layout.adapter_additive_list:
            case R.layout.adapter_additive_list_showprice:
                return new ViewHolderAdditiveList(view);
        }
        return null;
    }




    /*
     * ViewHolder for Additives Alements
     * This ViewHolder is used for all selectable AddiviteItems
     */

    class ViewHolderAdditiveList extends RecyclerView.ViewHolder {

        @BindView(R.id.background_layout_item)
        LinearLayout backgroundLayout;
        @BindView(R.id.additive_item_title)
        TextView additiveItemTitle;
        @BindView(R.id.additive_item_amount)
        Button additiveItemAmount;

        @BindView(R.id.additive_price)
        TextView additivePrice;

        @BindView(R.id.countdown_value)
        TextView countdownValue;


        /**
         * Most recent receipt, reloaded on every bind unless the French menu is active. It stays
         * null when none exists, which blocks bookings.
         */
        private Receipt receipt;
        DbPluName dbPluName = new DbPluName(mContext);


        final Utilities utilities = new Utilities(mContext);
        /**
         * Shared singleton tracking stock for countdown items across all rows.
         */
        private CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();


        public ViewHolderAdditiveList(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one row: the name at the configured name level, the stock badge for countdown
         * items, the booked count with its color, and the price. It also installs the two click
         * handlers, which book or unbook through updateElementView.
         */
        public void bind(final AdditiveItem additiveItem,
                         final List<AdditiveItem> bookedAdditives) {

            final SelWin selWin = additiveItem.getSelWin();
            final Plu plu = additiveItem.getPlu();


            if (!isFrenchMenu){
                DbReceipt dbReceipt = new DbReceipt(mContext);
                receipt = dbReceipt.getLast();
            }


            String nameToShow = plu.getName();
            // Name level 1 shows the item name. A higher level n shows the (n-1)th stored name for
            // the item number when at least n names exist and it is not empty. For example, level
            // 3 with four names shows the name at index 2, while level 3 with two names falls back
            // to the item name.
            if (selWin.getNameLevel() > 1) {
                List<PluName> pluNameList = dbPluName.getAllByNo(plu.getNo());
                if (pluNameList.size() >= selWin.getNameLevel()) {
                    nameToShow = pluNameList.get(selWin.getNameLevel() - 1).getName();
                    if (nameToShow == null || nameToShow.isEmpty()) {
                        nameToShow = plu.getName();
                    }
                }
            }

            // Holders are reused, so the badge is first hidden for every row once any countdown
            // item exists, and shown again below only where it applies.
            if (countdownPluManager.countdownPluConfigured()) {
                countdownValue.setVisibility(View.INVISIBLE);
            }

            if (countdownPluManager.isCountdownPlu(plu.getNo())) {
                // A countdown row's holder is never reused for another position, so its badge
                // state stays with this item.
                this.setIsRecyclable(false);
                if (countdownPluManager.showPluCount(plu.getNo())) {
                    countdownValue.setText(String.valueOf(countdownPluManager.getOneItemCount(plu.getNo())));
                    countdownValue.setVisibility(View.VISIBLE);
                }

                // A remaining count of zero or below is flagged with the attention color.
                if (countdownPluManager.getOneItemCount(plu.getNo()) <= 0) {
                    countdownValue.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                } else {
                    countdownValue.setBackgroundColor(mContext.getResources().getColor(R.color.countdown_value));
                }
            }


            additiveItemTitle.setText(nameToShow);
            int countSelected = Collections.frequency(bookedAdditives, additiveItem);
            if (countSelected > 0) {
                additiveItemAmount.setBackgroundColor(mContext.getResources().getColor(R.color.secondary));
                additiveItemAmount.setTextColor(mContext.getResources().getColor(R.color.font_dark));
            } else {
                additiveItemAmount.setBackgroundColor(mContext.getResources().getColor(R.color.view_grey));
                additiveItemAmount.setTextColor(mContext.getResources().getColor(R.color.font_dark));
            }

            showPrice(selWin, additiveItem);
            additiveItemAmount.setText(String.valueOf(countSelected));

            // The count button only removes. With 2 bookings it calls updateElementView(true, -1)
            // and leaves 1 selected; with 1 booking it passes false; with 0 it does nothing.
            additiveItemAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int countSelected = Collections.frequency(bookedAdditives, additiveItem);
                    if (countSelected > 0) {
                        updateElementView((countSelected > 1), -1, additiveItem, selWin);
                        notifyDataSetChanged();
                    }
                }
            });

            // A row tap always adds another booking when the factor is allowed; otherwise it
            // toggles between zero and one booking.
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selWin.isFactorAllowed()) {
                        updateElementView(true, 1, additiveItem, selWin);
                    } else {
                        if (Collections.frequency(bookedAdditives, additiveItem) > 0) {
                            updateElementView(false, -1, additiveItem, selWin);
                        } else {
                            updateElementView(true, 1, additiveItem, selWin);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }


        /**
         * Returns the last index whose entry equals the item, or -1 if there is none. Callers pass
         * -1 only after a positive frequency check, so a match exists.
         */
        private int getLastBookedAdditiveIndex(AdditiveItem additiveItem) {
            int bookedAdditiveIndex = -1;
            for (int i = 0; i < mBookedAdditives.size(); i++) {
                if (mBookedAdditives.get(i).equals(additiveItem)) {
                    bookedAdditiveIndex = i;
                }
            }
            return bookedAdditiveIndex;
        }

        /**
         * Replays pending bookings only for items whose header slot already exists in pluCounter,
         * meaning the header has been bound; the others stay pending for a later bind. The
         * argument is the same list as mAdditiveItemsFromEdit, so each removal shifts the
         * remaining items down, and i-- makes the loop look at the same index again.
         */
        public void addAdditiveFromEdit(ArrayList<AdditiveItem> additiveItemFromEdit){
            for (int i = 0; i <= additiveItemFromEdit.size()-1; i++){
                AdditiveItem addEle = additiveItemFromEdit.get(i);


                if (addEle.getHeaderField() < pluCounter.size())
                {
                    updateElementView(true, 1, addEle, addEle.getSelWin(),true);
                    mAdditiveItemsFromEdit.remove(addEle);
                    i--;
                    // The rows bound before, such as the header's count, are drawn again after
                    // this bind.
                    itemView.post(AdditiveListAdapter.this::notifyDataSetChanged);
                }
            }

        }

        /**
         * The tap path: bookings made here are reported as not coming from an edit.
         */
        private void updateElementView(Boolean isSelect, int add, AdditiveItem additiveItem,
                                       SelWin selWin) {
            updateElementView(isSelect,add,additiveItem,selWin,false);
        }


        /**
         * Adds (add = 1) or removes (add = -1) one booking under the header given by
         * additiveItem.getHeaderField(). It checks in order: a receipt exists, enough stock
         * remains, and for adds the maximum is not yet reached. It then updates the item, the
         * header count, both booked lists, the listener and the stock, with the stock amount
         * scaled by the receipt factor.
         */
        private void updateElementView(Boolean isSelect, int add, AdditiveItem additiveItem,
                                       SelWin selWin, boolean isFromEdit) {
            int headerFiled = additiveItem.getHeaderField();

            // getReceiptFactor reads the receipt, so outside the French menu nothing may proceed
            // without one.
            if (receipt == null && !isFrenchMenu) {
                Toast.makeText(mContext, R.string.PLU_BOOKING_NOT_POSSIBLE, Toast.LENGTH_SHORT).show();
                return;
            }

            // The stock check uses the signed quantity: receipt factor 2 with add -1 asks about
            // -2.
            if (!countdownPluManager.reduceCountdownPossible(additiveItem.getPlu().getNo(),
                    getReceiptFactor() * add, mContext)) {
                Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
                return;
            }

            // Only additions are capped: when maxSelectCount is 3 and the header already counts 3,
            // the booking is refused. Removals always pass this check.
            if (add >= 0 &&
                    pluCounter.get(headerFiled) >= selWin.getMaxSelectCount()) {
                Toast.makeText(mContext, R.string.PLU_BOOKING_NOT_POSSIBLE, Toast.LENGTH_SHORT).show();
            } else {
                additiveItem.setIsSelected(isSelect);
                // The item stores the signed quantity, so a removal leaves a negative factor on
                // it.
                additiveItem.setFactor(getReceiptFactor() * add);
                // The header count moves by one per booking, whatever the receipt factor.
                pluCounter.set(headerFiled, pluCounter.get(headerFiled) + add);
                if (add > 0) {
                    mBookedAdditives.add(additiveItem);//arraylist with childs
                    mBookedAdditivesAdditiveList.add(new ArrayList<Long>());

                    // When the header reaches exactly selectCount, the list scrolls to the next
                    // header. A position of 0 means there is no next header, so no scroll happens.
                    if (pluCounter.get(headerFiled) == selWin.getSelectCount()) {

                        int headerPosition = getNextHeaderPosition(additiveItem);
                        if (headerPosition != 0) {
                            smoothScroller.setTargetPosition(headerPosition);
                            rv.getLayoutManager().startSmoothScroll(smoothScroller);
                        }
                    }
                    if (mAdditiveItemSelectListener != null) {
                        mAdditiveItemSelectListener.onAdditiveItemSelect(additiveItem, isFromEdit);
                    }
                } else {
                    int bookedAdditiveIndex = getLastBookedAdditiveIndex(additiveItem);
                    mBookedAdditives.remove(bookedAdditiveIndex);
                    if (mBookedAdditivesAdditiveList.get(bookedAdditiveIndex) != null){
                        if (mBookedAdditivesAdditiveList.get(bookedAdditiveIndex).size() > 0){


                            countdownPluManager.removeCountdownPluFromSub(mBookedAdditivesAdditiveList.get(bookedAdditiveIndex), getReceiptFactor() * add);
                        }
                    }
                    // The listener is called before the aligned entry is removed.
                    if (mAdditiveItemSelectListener != null) {
                        mAdditiveItemSelectListener.onAdditiveItemRemoved();
                    }
                    mBookedAdditivesAdditiveList.remove(bookedAdditiveIndex);
                }

                // Stock moves by the signed quantity, so a removal gives stock back.
                if (countdownPluManager.isCountdownPlu(additiveItem.getPlu().getNo())) {
                    countdownPluManager.bookCountdownPlu(additiveItem.getPlu().getNo(), getReceiptFactor() * add, false);
                }
            }
        }



        /**
         * Writes the price only when the selection window shows prices. A zero-price window always
         * shows a formatted "0" instead of the stored price.
         */
        private void showPrice(SelWin selWin, AdditiveItem additiveItem) {
            if (selWin.isShowPrice()) {
                int priceLevel = selWin.getPriceLevel();
                DbPrice dbPrice = new DbPrice(mContext);
                if (!selWin.isZeroPrice()) {
                    additivePrice.setText(utilities.formatPrice(dbPrice.getPriceLevelPrice(additiveItem.getPlu(), priceLevel)));
                } else
                    additivePrice.setText(utilities.formatPrice("0"));
            }
        }

        /**
         * Collects header positions and takes the one after the item's header index, which assumes
         * headerField k belongs to the k-th header in the list. With headers at 0, 5 and 9, an
         * item under header 1 returns 9, and one under header 2 returns 0.
         */
        private int getNextHeaderPosition(AdditiveItem additiveItem) {
            ArrayList<Integer> headerPositions = new ArrayList<>();

            for (int position = 0; mAdditiveItems.size() > position; position++) {
                if (mAdditiveItems.get(position).isHeader())
                    headerPositions.add(position);
            }

            int countHeader = additiveItem.getHeaderField() + 1;
            if (countHeader > (headerPositions.size() - 1)) {
                return 0;
            } else {
                return headerPositions.get(additiveItem.getHeaderField() + 1);
            }
        }

        /**
         * Scrolls the target header to the top edge of the list.
         */
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        /**
         * The receipt factor is cut to an int, so 2.5 becomes 2; in the French menu it is 1.
         */
        private int getReceiptFactor() {
            int factor;
            if (isFrenchMenu)
                factor = 1;
            else
                factor = (int) receipt.getFactorAsFloat();

            return factor;
        }

    }


    /*
     * ViewHolder for Additives Headings
     */

    class ViewHolderAdditiveHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.background_layout_header)
        RelativeLayout backgroundLayout;
        @BindView(R.id.additive_header_title)
        TextView headerTitle;
        @BindView(R.id.additive_header_para1)
        TextView parameterOne;
        @BindView(R.id.additive_header_para2)
        TextView parameterTwo;

        public ViewHolderAdditiveHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final AdditiveItem additiveItem) {
            int headerField = additiveItem.getHeaderField();
            headerTitle.setText(additiveItem.getHeaderName());


            // The slot is inserted at the index equal to headerField, which only works when it
            // equals the list size. Headers must therefore first bind in order 0, 1, 2, and so on.
            if (additiveItem.getHeaderField() >= pluCounter.size()) {
                pluCounter.add(additiveItem.getHeaderField(), 0);
            }

            SelWin selWin = additiveItem.getSelWin();
            updateHeaderPara(selWin, headerField);
            updateHeaderColor(selWin, headerField);
            updateMandatorySelection(selWin);
        }

        private void updateHeaderColor(SelWin selWin, int headerField) {
            // The attention color marks a header whose booked count is still below its minimum.
            if (pluCounter.get(headerField) < selWin.getMinSelectCount()) {
                backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
            } else {
                backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.headline));
            }

        }

        public void updateHeaderPara(SelWin selWin, int headerField) {
            parameterOne.setText(pluCounter.get(headerField).toString());
        }

        /**
         * Shows the allowed range: min 2 and max 2 gives "2", min 1 with an unlimited max gives
         * "1+", and min 1 with max 3 gives "1-3".
         */
        private void updateMandatorySelection(SelWin selWin) {
            if (selWin.getMinSelectCount() == selWin.getMaxSelectCount()) {
                parameterTwo.setText(String.valueOf(selWin.getMinSelectCount()));
            } else if (selWin.getMaxSelectCount() == Integer.MAX_VALUE) {
                parameterTwo.setText(selWin.getMinSelectCount() + "+");
            } else {
                parameterTwo.setText(selWin.getMinSelectCount() + "-" + selWin.getMaxSelectCount());
            }
        }
    }


    /**
     * Lowers the header's count by one and redraws, without touching either booked list. The slot
     * for headerField must already exist.
     */
    public void onResume(int headerField){
        pluCounter.set(headerField, pluCounter.get(headerField) - 1);
        notifyDataSetChanged();
    }

}
