/*
 * Displays the additions of a receipt line as a list in one of two modes, chosen by whether the
 * additions list is empty. When there are additions, each row shows one ReceiptAddition as a PLU
 * or a modifier; otherwise each row shows one ReceiptFmGroup. onCreateViewHolder, onBindViewHolder
 * and getItemCount all test the same condition, and both holder types inflate the same layout. A
 * group row loads its own additions from the database and shows them in a nested RecyclerView,
 * backed by a new instance of this adapter in additions mode. Text colours follow the receipt's
 * category and the isReceipt flag, and row backgrounds flag countdown PLUs whose count is below
 * zero.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.util.helper.AdditiveFormatter;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ReceiptAdditiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;

    private List<ReceiptAddition> mReceiptAdditions;
    private List<ReceiptFmGroup> mReceiptFmGroups;

    private Receipt mReceipt;
    /**
     * Passed through to nested adapters. In categories 0 and 3 it chooses between dimmed text and
     * an app-coloured price area.
     */
    private boolean isReceipt;

    public ReceiptAdditiveListAdapter(Context ctx,
                                      List<ReceiptAddition> receiptAdditiveList,
                                      List<ReceiptFmGroup> receiptFmGroups,
                                      Receipt mReceipt,
                                      boolean isReceipt) {

        this.mContext           = ctx;
        this.mReceiptAdditions  = receiptAdditiveList;
        this.mReceiptFmGroups   = receiptFmGroups;
        this.mReceipt           = mReceipt;
        this.isReceipt          = isReceipt;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_receipt_additive_list, parent, false);

        // The mode is decided on each call from the current list. The additions list must
        // therefore not switch between empty and non-empty while holders exist, or
        // onBindViewHolder casts a holder made in the other mode and fails with
        // ClassCastException.
        if (mReceiptAdditions.size() > 0) {
            return new ViewHolderReceiptAdditives(itemView);
        } else {
            return new ViewHolderReceiptFmGroups(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (mReceiptAdditions.size() > 0) {
            ((ViewHolderReceiptAdditives) holder).bind(getItemReceiptAddition(position));
        } else {
            ((ViewHolderReceiptFmGroups) holder).bind(getItemReceiptFmGroup(position));
        }
    }

    @Override
    public int getItemCount() {
        // Example: two additions and three groups give 2 rows, while zero additions and three
        // groups give 3 group rows; the group list is ignored whenever any addition is present.
        if (mReceiptAdditions.size() > 0) {
            return mReceiptAdditions.size();
        } else {
            return mReceiptFmGroups.size();
        }
    }

    public ReceiptAddition getItemReceiptAddition(int id) {
        // Plain List.get, so an id outside the list throws IndexOutOfBoundsException.
        return mReceiptAdditions.get(id);
    }

    public ReceiptFmGroup getItemReceiptFmGroup(int id) {
        return mReceiptFmGroups.get(id);
    }

    public void updateView() {
        // Rebinds every visible row. This is needed after the caller changes the lists it passed
        // in, because the adapter keeps and reads those same list objects.
        notifyDataSetChanged();
    }

    class ViewHolderReceiptAdditives extends RecyclerView.ViewHolder {

        @BindView(R.id.additive_Plu)
        TextView additivePlu;

        @BindView(R.id.lineOfLayout)
        LinearLayout lineOfLayout;

        @BindView(R.id.additive_price)
        TextView additivePrice;

        @BindView(R.id.priceHelper)
        RelativeLayout priceHelper;

        @BindView(R.id.plu_no)
        TextView pluNo;

        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        public ViewHolderReceiptAdditives(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ReceiptAddition receiptAddition) {
            String name;
            // Fresh database helpers are built on every bind. The entry number is looked up both
            // as a PLU and as a modifier, and the type decides which one is used.
            DbPlu dbPlu = new DbPlu(mContext);
            DbModifier dbModifier = new DbModifier(mContext);
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
            ModifierHelper modifierHelper = new ModifierHelper(mContext);
            Modifier modifier = dbModifier.getOneByNumber(receiptAddition.getNo());
            Utilities utilities = new Utilities(mContext);
            Plu plu = dbPlu.getOne(receiptAddition.getNo());

            AdditiveFormatter additiveFormatter;

            // The PLU branch runs only when a PLU with this number exists and the type is not "M".
            // Every other case, including type "M" with a matching PLU, is rendered as a modifier.
            if (plu != null && !receiptAddition.getType().equals("M")) {
                additiveFormatter  = new AdditiveFormatter(mContext, receiptAddition, mReceipt);
                name = plu.getName();

                // pluNo is made visible only when PLU editing is enabled in shared preferences.
                if (sharedPreferencesManager.loadPluEditEnabled()) {
                    pluNo.setVisibility(View.VISIBLE);
                    pluNo.setText(String.valueOf(plu.getNo()));
                }

                markTextField(lineOfLayout, plu);

            } else {
                // case modifier
                pluNo.setVisibility(View.GONE);
                name = modifierHelper.getModifierDescription(modifier);
                // A null formatter marks the modifier case, which later suppresses the price for
                // every type except "S".
                additiveFormatter = null;
            }

            switchTextColor();

            additivePlu.setText(name);

            // Type "S" always shows its price with zero suppression, in both the PLU and the
            // modifier case.
            if (receiptAddition.getType().equals("S")) {
                additivePrice.setText(
                        utilities.formatPriceSuppressZero(
                                receiptAddition.getPrice()
                        )
                );
            } else {
                // A price shows only for a PLU row whose factor is set and is not the string "0".
                // For example, a factor of "0" or null leaves the price field empty.
                if (
                        receiptAddition.getFactor() != null
                        && !receiptAddition.getFactor().equals("0")
                        && additiveFormatter != null
                ) {
                    // Category 1 derives the shown price from the receipt's factor and the
                    // addition's price via calcPriceForReceipt; other categories show the stored
                    // price formatted.
                    if (mReceipt.getCategory() == 1) {
                        additivePrice.setText(
                                utilities.calcPriceForReceipt(mReceipt.getFactor(), receiptAddition.getPrice())
                        );
                    } else {
                        additivePrice.setText(
                                utilities.formatPriceSuppressZero(
                                        receiptAddition.getPrice()
                                )
                        );
                    }
                } else {
                    additivePrice.setText("");
                }
            }
        }

        /**
         * Changes the background only for a configured countdown PLU. A count below zero, such as
         * -1, gives the attention colour, while 0 or more sets the app background. Rows for other
         * PLUs are left untouched.
         */
        private void markTextField(LinearLayout linearLayout, Plu plu) {
            if (countdownPluManager.countdownPluConfigured()) {
                if (countdownPluManager.isCountdownPlu(plu.getNo())) {
                    if (countdownPluManager.getOneItemCount(plu.getNo()) < 0) {
                        linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                    } else {
                        linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                    }
                }
            }
        }

        /**
         * In categories 0 and 3, text is dimmed on a receipt; otherwise only the price area's
         * background is set. Category 1 uses dark text, and any other category changes nothing.
         */
        private void switchTextColor() {
            switch (mReceipt.getCategory()) {
                case 0:
                case 3:
                    if (isReceipt) {
                        additivePrice.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                        additivePlu.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                        pluNo.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    } else {
                        priceHelper.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                    }
                    break;
                case 1:
                    additivePrice.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    additivePlu.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    pluNo.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    break;
            }
        }
    }

    class ViewHolderReceiptFmGroups extends RecyclerView.ViewHolder {

        @BindView(R.id.additive_Plu)
        TextView additivePlu;

        @BindView(R.id.lineOfLayout)
        LinearLayout lineOfLayout;

        @BindView(R.id.additive_fm_plu)
        RecyclerView additiveFmPlu;

        @BindView(R.id.additive_price)
        TextView additivePrice;

        @BindView(R.id.plu_no)
        TextView pluNo;

        @BindView(R.id.priceHelper)
        RelativeLayout priceHelper;

        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        public ViewHolderReceiptFmGroups(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ReceiptFmGroup receiptFmGroup) {

            DbPlu dbPlu = new DbPlu(mContext);
            Utilities utilities = new Utilities(mContext);
            DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(mContext);
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);

            // Requires a PLU for the group's number, since its name and number are read below
            // without a null check.
            Plu plu = dbPlu.getOne(receiptFmGroup.getNo());
            // The group's own additions are read from the database by group id on every bind.
            List<ReceiptFmGroupAddition> fmGroupAdditions = dbReceiptFmGroupAddition.getAllFromReceiptId(receiptFmGroup.getId(), 0);
            List<ReceiptAddition> receiptAdditions = new ArrayList<>();

            switchTextColor();

            additivePlu.setText(plu.getName());

            if (sharedPreferencesManager.loadPluEditEnabled()) {
                pluNo.setVisibility(View.VISIBLE);
                pluNo.setText(String.valueOf(plu.getNo()));
            }

            // The price string is parsed as a double. For example, "3.50" is shown formatted, "0"
            // or a negative value leaves the field empty, and null or non-numeric text throws.
            if (Double.parseDouble(receiptFmGroup.getPrice()) > 0) {
                additivePrice.setText(utilities.formatPrice(receiptFmGroup.getPrice()));
            } else {
                additivePrice.setText("");
            }

            if (fmGroupAdditions.size() > 0) {
                // The group additions are ReceiptAddition subtypes, so they can feed the nested
                // adapter directly.
                receiptAdditions.addAll(fmGroupAdditions);
                additiveFmPlu.setVisibility(View.VISIBLE);

                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                additiveFmPlu.setLayoutManager(layoutManager);
                // An empty group list plus non-empty additions puts the child adapter in additions
                // mode. It reuses this adapter's receipt and isReceipt flag, and a new adapter and
                // layout manager are built on each bind.
                ReceiptAdditiveListAdapter additiveAdapter = new ReceiptAdditiveListAdapter(
                        mContext,
                        receiptAdditions,
                        new ArrayList<>(),
                        mReceipt,
                        isReceipt
                );
                additiveFmPlu.setAdapter(additiveAdapter);
            } else {
                additiveFmPlu.setVisibility(View.GONE);
            }

            markTextField(lineOfLayout, plu);
        }

        /**
         * Same countdown marking as for addition rows: below zero gives the attention colour, zero
         * or more gives the app background, and non-countdown PLUs are untouched.
         */
        private void markTextField(LinearLayout linearLayout, Plu plu) {
            if (countdownPluManager.countdownPluConfigured()) {
                if (countdownPluManager.isCountdownPlu(plu.getNo())) {
                    if (countdownPluManager.getOneItemCount(plu.getNo()) < 0) {
                        linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
                    } else {
                        linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                    }
                }
            }
        }

        /**
         * Unlike addition rows, group rows in categories 0 and 3 always get the middle text
         * colour. Outside a receipt they also get an app-coloured price area.
         */
        private void switchTextColor() {
            switch (mReceipt.getCategory()) {
                case 0:
                case 3:
                    additivePrice.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    additivePlu.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    pluNo.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                    if (!isReceipt) {
                        priceHelper.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                    }
                    break;
                case 1:
                    additivePrice.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    additivePlu.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    pluNo.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                    break;
            }
        }
    }
}
