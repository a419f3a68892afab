/*
 * Shows one row per partial payment, with the payment medium's name and the formatted amount. The
 * list is held by reference, so callers change it and then call updateView to redraw every row.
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
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.util.helper.Utilities;

import java.util.List;

public class PartialPaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<PaymentInfo> mPaymentInfo;

    public PartialPaymentListAdapter(Context context, List<PaymentInfo> paymentInfo) {
        this.mContext = context;
        this.mPaymentInfo = paymentInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_partialpayment_list, parent, false);
        return new ViewHolderPaymentInfos(view);
    }

    public PaymentInfo getItem(int position) {
        return mPaymentInfo.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PaymentInfo item = getItem(position);
        final ViewHolderPaymentInfos viewHolderPayment = (ViewHolderPaymentInfos) holder;
        viewHolderPayment.bind(item);
    }

    @Override
    public int getItemCount() {
        return mPaymentInfo.size();
    }

    /**
     * Redraws all rows; it neither reloads nor copies the payment list.
     */
    public void updateView(){
        notifyDataSetChanged();
    }


    class ViewHolderPaymentInfos extends RecyclerView.ViewHolder {

        View view;

        @BindView(R.id.media_NameTxt)
        TextView mediaName;

        @BindView(R.id.media_Amount)
        TextView mediaAmount;

        public ViewHolderPaymentInfos(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final PaymentInfo paymentInfo){
            // Looks the medium up by the payment's media number on every bind, so each redraw of a
            // row queries DbMediaStatus again. The name shown is whatever that record holds.
            MediaStatus mediaStatus = new DbMediaStatus(mContext).getOne(paymentInfo.getMediaNo());

            Utilities utilities = new Utilities(mContext);

            mediaName.setText(mediaStatus.getName());
            // formatPrice receives the amount as text from String.valueOf, and its result is what
            // the row displays.
            mediaAmount.setText(utilities.formatPrice(String.valueOf(paymentInfo.getAmount())));
        }
    }
}
