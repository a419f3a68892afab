/*
 * Lists PLU search results and reports a tapped result to the OnSearchItemClickListener given at
 * construction. A tap travels from the row holder's onClick, as an adapter position, to the
 * private mItemClickListener, which looks the item up in the current searchItemList and passes it
 * on. Each row shows the PLU name and number. For countdown PLUs it also shows the remaining
 * count, on a background that switches to the attention colour at zero or below.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.ui.adapteritems.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class PLUSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private final LayoutInflater mInflater;
    private List<SearchItem> searchItemList;
    private OnSearchItemClickListener mOnSearchItemClickListener;


    /**
     * The list is kept by reference here, while setModels later copies its argument.
     */
    public PLUSearchAdapter(Context context, List<SearchItem> searchItemList, OnSearchItemClickListener onSearchItemClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.searchItemList = searchItemList;
        mOnSearchItemClickListener = onSearchItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_plu_edit_list, parent, false);
        return new ViewHolderSearchItem(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchItem item = getItem(position);
        final ViewHolderSearchItem viewHolderSearchItem = (ViewHolderSearchItem) holder;
        viewHolderSearchItem.bind(item);

    }

    public SearchItem getItem(int position) {
        return searchItemList.get(position);
    }

    @Override
    public int getItemCount() {
        return searchItemList.size();
    }

    /**
     * Copies the given items into a new list, then redraws every row. Changes the caller later
     * makes to its own list therefore do not reach the adapter until setModels is called again.
     */
    public void setModels(List<SearchItem> searchItems) {
        this.searchItemList = new ArrayList<>(searchItems);
        notifyDataSetChanged();
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * onCreateViewHolder hands it to new holders.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Reads the list at click time, so after setModels a position maps into the new list.
            mOnSearchItemClickListener.onSearchItemClick (searchItemList.get (position));
        }
    };

    public interface OnSearchItemClickListener {
        void onSearchItemClick (SearchItem searchItem);
    }

    class ViewHolderSearchItem extends RecyclerView.ViewHolder implements
            View.OnClickListener
    {
        private OnItemClickListener listener;
        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        @BindView(R.id.search_item_title)
        TextView searchPluName;

        @BindView(R.id.search_plu_no)
        TextView searchPluNo;

        @BindView(R.id.background_layout_item)
        LinearLayout backgroundLayout;

        @BindView(R.id.countdown_value)
        TextView countdownAmount;


        public ViewHolderSearchItem(View itemView, OnItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
            ButterKnife.bind(this, itemView);
        }

        public void bind(SearchItem searchItem) {
            searchPluName.setText(searchItem.getPlu().getName());
            searchPluNo.setText(String.valueOf(searchItem.getPlu().getNo()));

            checkForCountdownPlu(searchItem.getPlu());
        }

        /**
         * When a countdown is configured, the amount starts invisible but keeps its space. It
         * becomes visible only for a countdown PLU whose count the manager says to show. For
         * example, a count of 0 gets the attention background and a count of 3 the countdown_value
         * colour.
         */
        private void checkForCountdownPlu(Plu plu) {
            if (countdownPluManager.countdownPluConfigured()) {
                countdownAmount.setVisibility(View.INVISIBLE);
            }

            if (countdownPluManager.isCountdownPlu(plu.getNo())) {
                if (countdownPluManager.showPluCount(plu.getNo())) {
                    String count = String.valueOf(countdownPluManager.getOneItemCount(Long.valueOf(plu.getNo())));
                    countdownAmount.setText(count);
                    countdownAmount.setVisibility(View.VISIBLE);
                }

                if (countdownPluManager.getOneItemCount(plu.getNo()) <= 0) {
                    countdownAmount.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                } else {
                    countdownAmount.setBackgroundColor(mContext.getResources().getColor(R.color.countdown_value));
                }
            }

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or after a data change that
            // has not been laid out yet; such taps are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }

}
