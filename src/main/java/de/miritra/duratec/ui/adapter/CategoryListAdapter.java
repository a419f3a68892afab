/*
 * Lists selection-window categories by name and reports which one was tapped. Each row holder gets
 * the adapter's one mItemClickListener and passes it its position on a click. That listener looks
 * up the SelWin in the current categorys list and hands it to the OnCategoryClickListner given to
 * the constructor. Rows always use the single category layout.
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
import de.miritra.duratec.entity.SelWin;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SelWin> categorys;
    private Context mContext;
    private OnCategoryClickListner mCategoryClickListener;

    public CategoryListAdapter(Context context, ArrayList<SelWin> categorys, OnCategoryClickListner categoryClickListner){
        this.categorys = categorys;
        this.mContext = context;
        this.mCategoryClickListener = categoryClickListner;
    }

    /**
     * Only swaps the list; reload must be called afterwards to redraw.
     */
    public void setCategorys(ArrayList<SelWin> categorys) {
        this.categorys = categorys;
    }

    public void reload(){
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_category_list, parent, false);
        ViewHolder vh = new ViewHolder(v, mItemClickListener);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        vh.categoryName.setText(categorys.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return categorys.size();
    }

    /**
     * The lookup happens at click time, so it reads whichever list setCategorys last installed.
     */
    private CategoryListAdapter.OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            mCategoryClickListener.onCategoryClick(categorys.get(position));
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CategoryListAdapter.OnItemClickListener listener;

        @BindView(R.id.categoryName)
        TextView categoryName;

        public ViewHolder(@NonNull View itemView, CategoryListAdapter.OnItemClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not stored when the holder is bound, so
            // it follows the holder as it is reused.
            listener.onItemClick(getPosition());
        }
    }

    private interface OnItemClickListener{
        void onItemClick(int position);
    }

    public interface OnCategoryClickListner{
        void onCategoryClick(SelWin category);
    }
}
