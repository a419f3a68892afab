/*
 * Shows table records (Ogc) as rows of a RecyclerView, plus one extra trailing row that renders as
 * an empty placeholder. The constructor sorts the records once, and onCreateViewHolder inflates a
 * row and gives it the private item listener. onBindViewHolder colors each row from stored
 * preferences: the selected operator, whether a table is active, and the selected number. A tap
 * goes from TableViewHolder.onClick through the private OnItemClickListener, which drops
 * out-of-range positions, to the public OnTableClickListener with the matching Ogc.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.ui.view.SquareCardView;
import de.miritra.duratec.util.helper.OgcHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;

public class TablesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Ogc> mTables;
    private Context mContext;
    private OnTableClickListener mTableClickListener;
    /**
     * Turns an adapter position into its Ogc. With n tables only positions 0..n-1 pass, so the
     * placeholder row at n is ignored, and so is RecyclerView.NO_POSITION (-1), which a holder
     * reports while detached or pending layout.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (position >= 0 && position < mTables.size()) {
                mTableClickListener.onTableClick(mTables.get(position));
            }
        }
    };


    public TablesListAdapter(Context context, ArrayList<Ogc> tables, OnTableClickListener listener) {
        OgcHelper ogcHelper = new OgcHelper(context);

        mContext = context;
        // The adapter keeps whatever list sortOgcs returns, so positions refer to that sorted
        // order rather than the caller's order.
        mTables = ogcHelper.sortOgcs(tables);
        mTableClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_tables_list, viewGroup, false);

        return new TableViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof TableViewHolder) {
            TableViewHolder holder = (TableViewHolder) viewHolder;


            // A position equal to the list size is the extra row added by getItemCount; only the
            // card is hidden there.
            if (mTables.size() == i) {
                //last one (Empty-View)
                holder.tableIcon.setVisibility(View.GONE);
            } else {
                Ogc table = mTables.get(i);
                // Recycled holders may still carry visibilities set by the foreign-table branch
                // below, so every bind first restores the values captured when the row was
                // inflated.
                holder.tableIcon.setVisibility(View.VISIBLE);
                holder.operatorNumber.setVisibility(holder.defaultOperatorNumberVisibility);
                holder.rectangle.setVisibility(holder.defaultRectangleVisibility);
                holder.rectangleTwoRound.setVisibility(holder.defaultRectangleTwoRoundVisibility);
                SharedPreferencesManager spManager = new SharedPreferencesManager(mContext);
                // Preferences are read again on every bind, so a changed operator or selection
                // shows only once the affected rows are bound again.
                long operatorNumber = spManager.loadOperatorNo();

                //Operator information
                if (table.getOpno() == operatorNumber) {
                    //operator is same as selected
                    holder.operatorNumber.setText("");

                    // The attention color wins for the active, selected table whatever its
                    // operator; otherwise tables of the selected operator use closed_table.
                    if (spManager.loadIsTableActive() && spManager.loadSelectedGCNo() == table.getNo()) {
                        holder.tableIcon.setCardBackgroundColor(mContext.getResources().getColor(R.color.attention));
                    } else {
                        holder.tableIcon.setCardBackgroundColor(mContext.getResources().getColor(R.color.closed_table));
                    }
                } else {
                    //operator is different than selected (foreign table)
                    holder.operatorNumber.setText(table.getOpnoex());

                    if (spManager.loadIsTableActive() && spManager.loadSelectedGCNo() == table.getNo()) {
                        holder.tableIcon.setCardBackgroundColor(mContext.getResources().getColor(R.color.attention));
                    } else {
                        // Example: selected operator 5, table opno 7, not the active selection,
                        // gives the foreign_table color with the operator label and rectangle
                        // shown, and the two-round marker hidden but still taking space.
                        holder.tableIcon.setCardBackgroundColor(mContext.getResources().getColor(R.color.foreign_table));

                        //In this case, only show rectangles, not two rounds.
                        holder.operatorNumber.setVisibility(View.VISIBLE);
                        holder.rectangle.setVisibility(View.VISIBLE);
                        holder.rectangleTwoRound.setVisibility(View.INVISIBLE);

                    }
                }

                //Table information
                Utilities utilities = new Utilities(mContext);
                holder.tableNumber.setText(String.valueOf(table.getNo()));
                // The total goes through Utilities.formatPrice, while the table number is shown as
                // its plain decimal value.
                holder.amount.setText(utilities.formatPrice(table.getTotal()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTables.size() + 1; //+1 for the last empty item
    }

    class TableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tableIcon)
        SquareCardView tableIcon;
        @BindView(R.id.tableNumber)
        TextView tableNumber;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(R.id.operatorNumber)
        TextView operatorNumber;
        @BindView(R.id.rectangle)
        View rectangle;
        @BindView(R.id.rectangle_two_round)
        View rectangleTwoRound;


        private OnItemClickListener listener;
        /**
         * These hold the visibilities defined in the inflated layout, captured once in the
         * constructor and reapplied on each bind.
         */
        private int defaultOperatorNumberVisibility;
        private int defaultRectangleVisibility;
        private int defaultRectangleTwoRoundVisibility;

        public TableViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            // Must run before the visibilities are read below, because the view fields are null
            // until bound.
            ButterKnife.bind(this, itemView);
            defaultOperatorNumberVisibility = operatorNumber.getVisibility();
            defaultRectangleVisibility = rectangle.getVisibility();
            defaultRectangleTwoRoundVisibility = rectangleTwoRound.getVisibility();

            itemView.setOnClickListener(this);
            listener = onItemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the current adapter position, which may be -1; range checking is left to the
            // listener.
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * The public callback receives the tapped Ogc and is called only for rows backed by a table.
     */
    public interface OnTableClickListener {
        void onTableClick(Ogc table);
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }
}
