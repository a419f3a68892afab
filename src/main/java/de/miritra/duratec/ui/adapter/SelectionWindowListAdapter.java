/*
 * Shows a fixed array of option strings as a list and reports taps by position. On every bind, the
 * static holder sets the option text and installs a new click listener that forwards the row's
 * current adapter position. The caller maps that position back to its options itself.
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

public class SelectionWindowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] options;
    private Context mContext;
    private final SelectionWindowListAdapter.OnItemClickListener itemClickListener;


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SelectionWindowListAdapter(Context mContext, String[] options, OnItemClickListener listener) {
        this.mContext           = mContext;
        this.options            = options;
        this.itemClickListener  = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_selection_window, parent, false);
        return new SelectionWindowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SelectionWindowHolder) holder).bind(getItem(position), itemClickListener);
    }

    public String getItem(int id) {
        // Indexes the array directly, so a position outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return options[id];
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    static class SelectionWindowHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.selection_window_option)
        TextView textView;

        public SelectionWindowHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(String selWinOption, OnItemClickListener listener) {
            textView.setText(selWinOption);

            // The static holder keeps no listener field, so the listener arrives with each bind
            // and replaces the click handler of a recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and passed on unfiltered, so a click
                    // during removal can deliver RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
