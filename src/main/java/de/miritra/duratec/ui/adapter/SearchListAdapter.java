/*
 * Lists search results, each showing the name of either a selection window or a PLU, and hands the
 * tapped SearchItem to the caller. A click goes from the row's View to the holder's onClick, which
 * reads the adapter position and passes it to the private mItemClickListener. That listener
 * resolves the position against the current searchItemList and calls the public
 * OnSearchItemClickListener. setModels replaces the list and redraws all rows.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapteritems.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchItem> searchItemList;
    private final LayoutInflater mInflater;
    private Context mContext;

    private OnSearchItemClickListener mOnSearchItemClickListener;

    public interface OnSearchItemClickListener {
        void onSearchItemClick(SearchItem searchItem);
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Resolves the position at click time, so rows rebound after setModels report the item from
     * the new list.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            mOnSearchItemClickListener.onSearchItemClick(searchItemList.get(position));
        }
    };

    public SearchListAdapter(Context ctx, List<SearchItem>searchItemList, OnSearchItemClickListener onSearchItemClickListener) {
        mInflater = LayoutInflater.from(ctx);
        this.searchItemList = searchItemList;
        mOnSearchItemClickListener = onSearchItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.adapter_search_list, parent, false);
        return new ViewHolderSearchItem(itemView, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderSearchItem) holder).bind(getItem(position));
    }

    public SearchItem getItem(int id) {
        return searchItemList.get(id);
    }

    @Override
    public int getItemCount() {
        return searchItemList.size();
    }

    public void setModels(List<SearchItem> searchItemList) {
        // Copies the given list, so later changes by the caller do not reach the adapter without
        // another setModels call. The constructor, by contrast, keeps the caller's list as passed.
        this.searchItemList = new ArrayList<>(searchItemList);
        notifyDataSetChanged();
    }

    class ViewHolderSearchItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.search_item_title)
        TextView textView;

        private OnItemClickListener listener;

        public ViewHolderSearchItem(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
            ButterKnife.bind(this, itemView);
        }

        public void bind(SearchItem searchItem) {
            // The flag decides which name is read: only getSelWin or only getPlu is used.
            if (searchItem.isSelWin()) {
                textView.setText(searchItem.getSelWin().getName());
            } else {
                textView.setText(searchItem.getPlu().getName());
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a row is being removed or before a data change has been
            // laid out, and such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }
    }
}
