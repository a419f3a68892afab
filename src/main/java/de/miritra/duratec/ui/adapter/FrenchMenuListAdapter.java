/*
 * Shows a list of Plu items in a RecyclerView, one row per item with its name and, for countdown
 * items, a remaining count read from the shared CountdownPluManager singleton. A click on a row
 * goes to the holder's onClick, which asks the manager whether one unit may be taken and books it
 * for countdown items. It then passes the position to the private mItemClickListener, which looks
 * up the Plu and hands it to the caller's OnPluClickListener. setModels swaps in a copy of a new
 * list and redraws every row.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;

import java.util.ArrayList;
import java.util.List;

public class FrenchMenuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list as given; after setModels the adapter holds its own
     * copy instead.
     */
    private List<Plu> pluList;
    private Context mContext;
    private final LayoutInflater mInflater;
    private OnPluClickListener mOnPluClickListener;

    public FrenchMenuListAdapter(Context context, List<Plu> pluList, OnPluClickListener listener) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.pluList = pluList;
        this.mOnPluClickListener = listener;
    }

    /**
     * Bridges holder clicks to the public callback by turning the position into a Plu; a null
     * listener passed to the constructor throws here on the first allowed click.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Plu tempPlu = pluList.get(position);
            mOnPluClickListener.onPlumClick(tempPlu);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.adapter_frenchmenu_list, parent, false);
        return new ViewHolderPluItem(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderPluItem) holder).bind(getItem(position));
    }

    public Plu getItem(int position) {
        return pluList.get(position);
    }

    @Override
    public int getItemCount() {
        return pluList.size();
    }

    /**
     * Copying means later changes to the caller's list do not reach the adapter;
     * notifyDataSetChanged rebinds all visible rows.
     */
    public void setModels(List<Plu> items) {
        pluList = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPluClickListener {
        void onPlumClick(Plu plu);
    }

    class ViewHolderPluItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.fm_item_title)
        TextView textView;
        @BindView(R.id.countdown_value)
        TextView countdownValue;

        /**
         * Each holder takes the singleton once at construction, so all rows read and book against
         * the same countdown state.
         */
        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();
        private OnItemClickListener listener;

        public ViewHolderPluItem(View itemView, OnItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
            ButterKnife.bind(this, itemView);
        }

        public void bind(Plu tempItem) {

            textView.setText(tempItem.getName());

            // When countdowns are configured, the count is hidden first and shown below only for
            // countdown PLUs whose count should be displayed; INVISIBLE keeps the row layout
            // unchanged.
            if (countdownPluManager.countdownPluConfigured()) {
                countdownValue.setVisibility(View.INVISIBLE);
            }

            if (countdownPluManager.isCountdownPlu(tempItem.getNo())) {

                // Keeps this holder out of the recycled pool, so a holder that showed a count is
                // not rebound to another item.
                setIsRecyclable(false);

                if (countdownPluManager.showPluCount(tempItem.getNo())) {
                    // The count is shown as a plain number, for example 5 for five remaining
                    // units.
                    countdownValue.setText(String.valueOf(countdownPluManager.getOneItemCount(tempItem.getNo())));
                    countdownValue.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Books one unit of a countdown PLU if possible and forwards the click, otherwise shows a sold-out message.
         */
        @Override
        public void onClick(View v) {

            // NO_POSITION is returned while the adapter data has changed and the layout is not yet
            // redone; such clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Plu tempItem = pluList.get(position);

            // The check runs for every item, but only countdown items are booked, one unit at a
            // time; when it reports false, the caller's listener is not called.
            if (countdownPluManager.reduceCountdownPossible(tempItem.getNo(), 1, mContext)) {
                if (countdownPluManager.isCountdownPlu(tempItem.getNo())) {
                    countdownPluManager.bookCountdownPlu(tempItem.getNo(), 1, false);
                }
                listener.onItemClick(getAdapterPosition());
            } else {
                Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
            }

        }
    }
}
