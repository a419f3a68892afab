/*
 * Backs a list of PLU articles, turning taps into bookings and showing the booked amount, price
 * and countdown state of each row. The constructor builds three empty per-article lists (booked
 * receipts, receipt additions, addition id ranges) plus a price string for each article, all kept
 * at the same index as mArticles. Tapping the title books one unit, or first asks for a price.
 * Tapping the amount button reverses one booking, and tapping the price area opens a factor dialog
 * for larger quantities. Normal articles book through BookingHelper and clear every row's
 * additions; addition articles book through AdditiveBookingHelper and record an id range. position
 * and revertFactor carry the last booking into onResume, which reverses it when the route is
 * "Canceled".
 */
package de.miritra.duratec.ui.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.util.PermissionHandler;
import de.miritra.duratec.util.helper.AdditiveBookingHelper;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.FactorWindowHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.helper.VoiceOrderingHandler;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailListAdapter extends BaseAdapter {
    /**
     * Price strings from DbPrice.getPrice1, one per article at the article's index; getView
     * formats them and the factor dialog prefills from them.
     */
    private List<String> mPriceArray;
    /**
     * Booked receipts per article row, indexed like mArticles; the helpers receive both the whole
     * structure and the row's own list.
     */
    private ArrayList<ArrayList<Receipt>> mReceiptArray;
    /**
     * Booked receipt additions per row; only addition-type articles add here, and any normal
     * booking empties all rows.
     */
    private ArrayList<ArrayList<ReceiptAddition>> mReceiptAdditiveArray;
    /**
     * One entry per successful addition booking. It starts as the new addition's id and
     * updateAdditiveRangeArray then overwrites it with the id of the last addition stored for that
     * receipt; minusBooking gets the row's list back.
     */
    private ArrayList<ArrayList<Integer>> mReceiptAdditiveRangeArray;
    private ArrayList<Plu> mArticles;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String mIdentifierForMinus;

    private VoiceOrderingHandler voiceOrderingHandler;

    /**
     * Value of Plu.getCond for plain articles; the switches below handle 0, 1 and 2 and ignore any
     * other value.
     */
    public static final int PLU_COND_NORMAL = 0;

    public static final int PLU_COND_ADDITION = 1;

    public static final int PLU_COND_ADDITION_OWN = 2;

    /**
     * Passed unchanged to every BookingHelper and AdditiveBookingHelper built here.
     */
    private boolean favoritesGroup;

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Computed once in the constructor; when true, isAdditiveBookingValid skips its database
     * lookup.
     */
    private boolean hasReceiptForAdditiveBooking;
    /**
     * Row that onResume reverses. It is set by a title tap and by confirming the factor dialog.
     */
    private int position;
    /**
     * Number of bookings onResume undoes on "Canceled": 1 after a single booking or a successful
     * addition, the entered factor after the factor dialog, and 0 again after onResume.
     */
    private int revertFactor;
    private CountdownBookingHelper countdownBookingHelper;

    // Snapshot of the booking state used when (re)opening the factor dialog
    private SavedInstance savedInstance;

    /**
     * Row of the addition booked most recently, or -1. updateAdditiveRangeArray does nothing at
     * -1, and each tap handler and reversal resets it.
     */
    private int mCurrReceiptAdditionPosition = -1;

    public SavedInstance getSavedInstance() {
        return savedInstance;
    }

    public void setSavedInstance(SavedInstance savedInstance) {
        this.savedInstance = savedInstance;
    }

    // Constructor
    public CategoryDetailListAdapter(Context context, ArrayList<Plu> articles, boolean favoritesGroup) {
        // The list is kept by reference, so the per-row lists below only match it if it is not
        // changed elsewhere afterwards.
        mContext = context;
        mArticles = articles;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mReceiptArray = new ArrayList<>();
        mReceiptAdditiveArray = new ArrayList<>();
        mReceiptAdditiveRangeArray = new ArrayList<>();
        mPriceArray = new ArrayList<>();
        countdownBookingHelper = new CountdownBookingHelper(mContext);
        sharedPreferencesManager = new SharedPreferencesManager(mContext);

        this.favoritesGroup = favoritesGroup;

        DbPrice dbPrice = new DbPrice(context);

        // Builds one empty receipt list, addition list and range list plus one price per article,
        // so every index getView reads exists; an empty article list leaves all four empty.
        for (int i = 0; i < mArticles.size(); i++) {
            ArrayList <Receipt> tmpReceiptArray = new ArrayList <Receipt>();
            ArrayList <ReceiptAddition> tmpReceiptAdditiveArray = new ArrayList <ReceiptAddition>();
            ArrayList <Integer> tmpRangeArray = new ArrayList <Integer>();
            mReceiptArray.add(tmpReceiptArray);
            mReceiptAdditiveArray.add(tmpReceiptAdditiveArray);
            mReceiptAdditiveRangeArray.add(tmpRangeArray);
            // Preise aus Plu holen und füllen
            mPriceArray.add(dbPrice.getPrice1(mArticles.get(i)));
        }

        // True when DbReceipt.getAll(1) returns anything or a French-menu group receipt id (not
        // -1) was stored; it is not re-read later.
        hasReceiptForAdditiveBooking = new DbReceipt(context).getAll(1).size() > 0 ||
                sharedPreferencesManager.loadLastBookedFrenchMenuGroupReceiptId() > -1;

    }

    // How many items are in the data set represented by this Adapter.
    @Override
    public int getCount() {
        return mArticles.size();
    }

    // Get the data item associated with the specified position in the data set.
    @Override
    public Object getItem(int position) {
        return mArticles.get(position);
    }

    // Get the row id associated with the specified position in the list.
    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     * Reverses one booking on the given row. Addition-type rows go through AdditiveBookingHelper
     * with that row's range list, and normal rows go through BookingHelper, after which all
     * pending additions are cleared. onResume calls this once per unit to undo.
     */
    public void removeBookedAdditiveArticle(int position) {
        Plu plu = mArticles.get(position);
        ArrayList<Receipt> receiptArrayList = mReceiptArray.get(position);
        mCurrReceiptAdditionPosition = -1;

        switch (plu.getCond()) {
            case PLU_COND_ADDITION:
            case PLU_COND_ADDITION_OWN:
                ArrayList<ReceiptAddition> receiptAdditionArrayList = mReceiptAdditiveArray.get(position);
                // isAdditiveBookingValid may query the last receipt each time a helper is built.
                AdditiveBookingHelper copy = new AdditiveBookingHelper(mContext, isAdditiveBookingValid(), favoritesGroup);
                ArrayList<Integer> rangeList = mReceiptAdditiveRangeArray.get(position);
                copy.minusBooking(position, plu, mReceiptAdditiveArray, receiptAdditionArrayList, rangeList);
                break;
            case PLU_COND_NORMAL:
                BookingHelper helper = new BookingHelper(mContext, favoritesGroup);
                helper.minusBooking(position, plu, mReceiptArray, receiptArrayList);
                clearReceiptAdditives();
                break;
        }

        notifyDataSetChanged();
    }

    public void setPosition(int position){
        this.position = position;
    }

    /**
     * Same booking path as a title tap, but without the countdown check or countdown update.
     */
    public void preBookArticle(int position) {
        Plu plu = mArticles.get(position);
        ArrayList<Receipt> receiptArrayList = mReceiptArray.get(position);
        ArrayList<ReceiptAddition> receiptAdditionArrayList = mReceiptAdditiveArray.get(position);

        // Must-overwrite prices book only after the price dialog is confirmed; if
        // checkOverridePermission fails, nothing is booked.
        if (plu.getPricetype() == FactorWindowHelper.PRICETYPE_MUST_OVERWRITE) {
            FactorWindowHelper helper = new FactorWindowHelper(mContext);
            if (helper.checkOverridePermission(plu, true)) {
                showPriceDialog(position, plu, receiptArrayList, receiptAdditionArrayList);
            }
        } else {
            addBooking(position, plu, receiptArrayList, receiptAdditionArrayList, "");
        }

        notifyDataSetChanged();
    }

    public void reload() {

        notifyDataSetChanged();
    }

    /**
     * Books one unit of plu on the given row, with inputString as an entered price ("" means
     * none). The route depends on plu.getCond, and an unknown cond books nothing.
     */
    public void addBooking(int position, Plu plu, ArrayList<Receipt> receiptArrayList, ArrayList<ReceiptAddition> receiptAdditionArrayList, String inputString) {
        BookingHelper helper = new BookingHelper(mContext, favoritesGroup);
        AdditiveBookingHelper copy = new AdditiveBookingHelper(mContext, isAdditiveBookingValid(), favoritesGroup);

        switch (plu.getCond()) {
            case PLU_COND_NORMAL:
                revertFactor = 1;

                // While any row still holds additions, addNewBooking is used instead of
                // addBooking; both paths end with all additions cleared.
                if (hasReceiptAdditives()) {
                    helper.addNewBooking(position, plu, mReceiptArray, receiptArrayList, inputString);
                } else {
                    helper.addBooking(position, plu, mReceiptArray, receiptArrayList, inputString);
                }
                clearReceiptAdditives();
                break;

            case PLU_COND_ADDITION:
            case PLU_COND_ADDITION_OWN:
                // plusBooking returns null when nothing was booked. In that case revertFactor, the
                // current addition row and the range list stay as they were.
                ReceiptAddition receiptAddition = copy.plusBooking(position, plu, mReceiptAdditiveArray, receiptAdditionArrayList);
                if (receiptAddition != null) {
                    revertFactor = 1;
                    mCurrReceiptAdditionPosition = position;
                    // Adds the range entry for this booking, and updateAdditiveRangeArray
                    // immediately replaces it with the receipt's last addition id.
                    mReceiptAdditiveRangeArray.get(position).add(receiptAddition.getId());
                    updateAdditiveRangeArray();
                }
        }

    }

    /**
     * Asks for a price before booking. Only OK with a parseable price, which must be above zero
     * for PRICETYPE_NOT_NULL, calls addBooking; any other input only shows a toast.
     */
    @SuppressLint("InflateParams")
    public void showPriceDialog(final int position, final Plu plu, final ArrayList<Receipt> receiptArrayList, final ArrayList<ReceiptAddition> receiptAdditionArrayList) {
        final View view = mLayoutInflater.inflate(R.layout.article_price_dialog, null);

        AlertDialog alertDialog = new AlertDialog.Builder(
            mContext, R.style.AlertDialogAndroid)
            .setView(view)
            .setPositiveButton(R.string.ALERT_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        EditText editPrice = (EditText) view.findViewById(R.id.editPrice);
                        String priceInput = editPrice.getText().toString();
                        boolean valid = true;

                        try {
                            // Accepts a decimal comma, e.g. "2,50" becomes "2.50", and this
                            // normalised string is what addBooking receives.
                            priceInput = priceInput.replace(',', '.');
                            double price = Double.parseDouble(priceInput);

                            // For not-null prices, "0" or "-1" parse but are rejected, so nothing
                            // is booked.
                            if (plu.getPricetype() == FactorWindowHelper.PRICETYPE_NOT_NULL && !(price > 0)) {
                                valid = false;
                            }
                        } catch (Exception ex) {
                            // Empty or non-numeric text, e.g. "" or "abc", makes parseDouble throw
                            // and ends here as invalid.
                            valid = false;
                            ex.printStackTrace();
                        }

                        if (valid) {
                            addBooking(position, plu, receiptArrayList, receiptAdditionArrayList, priceInput);
                            notifyDataSetChanged();
                        } else {
                            showInvalidPrice();
                        }
                    }
                }
            )
            .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create();

        // Opens the keyboard with the dialog so the price can be typed at once.
        alertDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
        alertDialog.show();
    }

    public void showInvalidPrice() {
        Toast.makeText(mContext, R.string.ALERT_PRICE_INVALID, Toast.LENGTH_SHORT).show();
    }

    /**
     * View references for one row, filled by the generated ViewBinding and kept in the row view's
     * tag for reuse.
     */
    class ViewHolder {
        @BindView(R.id.amountNumber)
        Button amountNumber;
        @BindView(R.id.title)
        TextView articleTitle;
        @BindView(R.id.price)
        TextView articlePrice;
        @BindView(R.id.product_extras)
        ImageView product_extras;
        @BindView(R.id.priceHelper)
        RelativeLayout priceHelper;
        @BindView(R.id.product_priceoverwrite)
        ImageView priceOverwrite;
        @BindView(R.id.countdown_value)
        TextView countdownValue;


        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        View view;
        final ViewHolder viewHolder;

        // A new row is inflated and its holder stored as the tag; recycled rows reuse their
        // holder. Every listener and visible state is therefore reset below.
        if (convertView == null) {

            view = mLayoutInflater.inflate(R.layout.adapter_category_detail_list, parent, false);

            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {

            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Utilities utilities = new Utilities(mContext);

        final Plu plu = mArticles.get(position);
        final ArrayList<Receipt> receiptArrayList = mReceiptArray.get(position);
        final ArrayList<ReceiptAddition> receiptAdditionArrayList = mReceiptAdditiveArray.get(position);
        final String price = mPriceArray.get(position);

        // Amount button: removes one booking from this row and, if receipts existed, releases
        // their countdown stock.
        viewHolder.amountNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrReceiptAdditionPosition = -1;
                // The size and a shallow copy are taken before minusBooking changes the list, so
                // deleteCountdownPlus sees the receipts as they were before removal.
                int lastFactor = mReceiptArray.get(position).size();
                ArrayList<Receipt> copyForCountdown = (ArrayList) receiptArrayList.clone();

                switch (plu.getCond()) {
                    case PLU_COND_ADDITION:
                    case PLU_COND_ADDITION_OWN:
                        AdditiveBookingHelper copy = new AdditiveBookingHelper(mContext, isAdditiveBookingValid(), favoritesGroup);
                        ArrayList<Integer> rangeList = mReceiptAdditiveRangeArray.get(position);
                        copy.minusBooking(position, plu, mReceiptAdditiveArray, receiptAdditionArrayList, rangeList);
                        break;
                    case PLU_COND_NORMAL:
                        BookingHelper helper = new BookingHelper(mContext, favoritesGroup);
                        helper.minusBooking(position, plu, mReceiptArray, receiptArrayList);
                        clearReceiptAdditives();
                        break;
                }

                // Read from the row's receipt list, so the countdown release only runs when that
                // list was non-empty before the tap.
                if(0 != lastFactor) {
                    countdownBookingHelper.deleteCountdownPlus(plu, copyForCountdown, null);
                }
                notifyDataSetChanged();
            }
        });

        // Title tap: books one unit if the countdown stock allows it, otherwise shows the sold-out
        // toast.
        viewHolder.articleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrReceiptAdditionPosition = -1;
                setPosition(position);
                // Checks whether one unit can be taken from this PLU's countdown stock.
                if(countdownPluManager.reduceCountdownPossible(plu.getNo(), 1, mContext)){
                    if (mArticles.get(position).getPricetype()==FactorWindowHelper.PRICETYPE_MUST_OVERWRITE) {
                        FactorWindowHelper helper = new FactorWindowHelper(mContext);
                        if (helper.checkOverridePermission(plu, true)) {
                            showPriceDialog(position, plu, receiptArrayList, receiptAdditionArrayList);
                        }
                    } else {
                        addBooking(position, plu, receiptArrayList, receiptAdditionArrayList, "");
                    }
                }else{
                    Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG ).show();
                }

                // Runs after either branch, including the sold-out one and before a price dialog
                // is confirmed.
                countdownPluManager.bookCountdownPlu(plu.getNo(), 1, false);
                notifyDataSetChanged();
            }
        });

        // Price area tap: only normal articles open the factor dialog, starting from an empty
        // factor, price and info.
        viewHolder.priceHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrReceiptAdditionPosition = -1;
                if (plu.getCond()==PLU_COND_NORMAL) {
                    setSavedInstance(
                       new SavedInstance(position, plu, mReceiptArray, receiptArrayList, "", "", mPriceArray, "")
                    );
                    createAlertDialog(savedInstance);
                }
            }
        });

        // The button shows the row's booked factor on a highlight colour, or a grey "0" when
        // nothing is booked. Normal rows count receipts and other conds count additions.
        if (plu.getCond()==PLU_COND_NORMAL) {
            if (receiptArrayList.size()>0) {
                viewHolder.amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.secondary));
                viewHolder.amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                viewHolder.amountNumber.setText(String.valueOf(BookingHelper.getFactorOfLine(receiptArrayList)));
            } else {
                viewHolder.amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.input_grey));
                viewHolder.amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                viewHolder.amountNumber.setText("0");
            }
        } else {
            if (receiptAdditionArrayList.size()>0) {
                viewHolder.amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.secondary));
                viewHolder.amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_dark));
                viewHolder.amountNumber.setText(String.valueOf(AdditiveBookingHelper.getFactorOfLine(receiptAdditionArrayList)));
            } else {
                viewHolder.amountNumber.setBackgroundColor(mContext.getResources().getColor(R.color.input_grey));
                viewHolder.amountNumber.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                viewHolder.amountNumber.setText("0");
            }
        }

        // Price-overwrite icon: tinted color3 for may-overwrite and not-null, attention colour for
        // must-overwrite, and hidden for none. Any other price type leaves the icon as the
        // recycled view had it.
        switch (mArticles.get(position).getPricetype()){
            case FactorWindowHelper.PRICETYPE_MAY_OVERWRITE:
            buildPriceoverwrite(viewHolder, ContextCompat.getColor(mContext, R.color.color3));
            break;
            case FactorWindowHelper.PRICETYPE_MUST_OVERWRITE:
            buildPriceoverwrite(viewHolder, ContextCompat.getColor(mContext, R.color.attention));
            break;
            case FactorWindowHelper.PRICETYPE_NOT_NULL:
            buildPriceoverwrite(viewHolder, ContextCompat.getColor(mContext, R.color.color3));
            break;
            case FactorWindowHelper.PRICETYPE_NONE :
            viewHolder.priceOverwrite.setVisibility(View.INVISIBLE);
            break;
        }


        String title = mArticles.get(position).getName();
        viewHolder.articleTitle.setText(title);

        // When countdowns are configured, the badge is hidden first and then shown again only for
        // countdown PLUs whose count should be shown.
        if(countdownPluManager.countdownPluConfigured()) {
            viewHolder.countdownValue.setVisibility(View.INVISIBLE);
        }
        if(countdownPluManager.isCountdownPlu(plu.getNo())){
            if(countdownPluManager.showPluCount(plu.getNo())){
                viewHolder.countdownValue.setText(String.valueOf( countdownPluManager.getOneItemCount(plu.getNo()) ));
                viewHolder.countdownValue.setVisibility(View.VISIBLE);
            }

            // Zero or negative remaining stock gets the attention background.
            if(countdownPluManager.getOneItemCount(plu.getNo()) <= 0){
                viewHolder.countdownValue.setBackgroundColor(mContext.getResources().getColor(R.color.attention));
            }else{
                viewHolder.countdownValue.setBackgroundColor(mContext.getResources().getColor(R.color.countdown_value));
            }

        }
        viewHolder.articlePrice.setText(utilities.formatPrice(price));

        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(mContext);
        // Shows the extras icon when the PLU has linked additives.
        if (dbPluSelWinLink.checkIfPluHasAdditives(plu)) {
            viewHolder.product_extras.setVisibility(View.VISIBLE);
        } else {
            viewHolder.product_extras.setVisibility(View.INVISIBLE);
        }

        //PREISZEILE ANPASSEN
        if (!dbPluSelWinLink.checkIfPluHasAdditives(plu) && mArticles.get(position).getPricetype() == FactorWindowHelper.PRICETYPE_NONE) {
            viewHolder.articlePrice.setGravity(Gravity.CENTER);
        } else {
            viewHolder.articlePrice.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        }
        return view;
    }

    /**
     * Shows the price-overwrite icon tinted with the given color.
     */
    private void buildPriceoverwrite(ViewHolder viewHolder, int color) {
        viewHolder.priceOverwrite.setVisibility(View.VISIBLE);
        ImageViewCompat.setImageTintList(viewHolder.priceOverwrite, ColorStateList.valueOf(color));
    }

    /**
     * route must be non-null. For "Canceled", removeBookedAdditiveArticle(position) runs
     * revertFactor times, e.g. 3 after a factor-dialog booking of 3, and the countdown map is
     * reset on each pass.
     */
    public void onResume(String route) {
        if (route.equals("Canceled")) {
            while (revertFactor > 0) {
                removeBookedAdditiveArticle(position);
                revertFactor--;
                countdownBookingHelper.resetCountdownHashMap();
            }
        }

        revertFactor = 0;
        // Must run before mCurrReceiptAdditionPosition is reset at the end, since it does nothing
        // once that is -1; after a cancel the removals have already reset it.
        updateAdditiveRangeArray();
        notifyDataSetChanged();
        mCurrReceiptAdditionPosition = -1;
    }

    /**
     * Additive booking is allowed when the constructor found a receipt for it, or when the last
     * stored receipt has type "P"; with no receipt at all it is false.
     */
    private boolean isAdditiveBookingValid() {
        if (hasReceiptForAdditiveBooking) {
            return true;
        } else {
            DbReceipt dbReceipt = new DbReceipt(mContext);
            Receipt lastReceipt = dbReceipt.getLast();

            if (lastReceipt != null && lastReceipt.getType().contentEquals("P")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empties every row's addition list; the lists stay in place, so indices remain valid.
     */
    private void clearReceiptAdditives() {
        for(ArrayList<ReceiptAddition> a : mReceiptAdditiveArray) {
            a.clear();
        }
    }

    /**
     * True as soon as any row holds at least one addition.
     */
    private boolean hasReceiptAdditives() {
        for(ArrayList<ReceiptAddition> a : mReceiptAdditiveArray) {
            if(a.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finishes the range entry of the latest addition booking. It reads the receipt id of that
     * row's last addition, looks up all additions of that receipt (group or plain, depending on
     * the addition type) and writes the last one's id, or 0 when none is found, over the row's
     * last range entry.
     */
    private void updateAdditiveRangeArray() {
        if (mCurrReceiptAdditionPosition == -1) {
            return;
        }

        ArrayList<ReceiptAddition> receiptAdditionArrayList = mReceiptAdditiveArray.get(mCurrReceiptAdditionPosition);
        ArrayList<Integer> rangeList = mReceiptAdditiveRangeArray.get(mCurrReceiptAdditionPosition);

        // Assumes the row's addition list and range list are non-empty; get(size() - 1) on an
        // empty list throws IndexOutOfBoundsException.
        ReceiptAddition receiptAddition = receiptAdditionArrayList.get(receiptAdditionArrayList.size() - 1);
        final int currReceiptId = receiptAddition.getReceiptid();
        int endId = 0;

        if (receiptAddition instanceof ReceiptFmGroupAddition) {
            DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(mContext);
            List<ReceiptFmGroupAddition> tmpReceiptAdditiveArray = dbReceiptFmGroupAddition.getAllFromReceiptId(currReceiptId, 0);
            endId = (tmpReceiptAdditiveArray.size() == 0) ? 0 : tmpReceiptAdditiveArray.get(tmpReceiptAdditiveArray.size() - 1).getId();
        } else {
            DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
            List<ReceiptAddition> tmpReceiptAdditiveArray = dbReceiptAddition.getAll(currReceiptId, 0);
            endId = (tmpReceiptAdditiveArray.size() == 0) ? 0 : tmpReceiptAdditiveArray.get(tmpReceiptAdditiveArray.size() - 1).getId();
        }

        rangeList.set(rangeList.size() - 1, endId);
    }

    /**
     * Inputs of the factor dialog. The array and list fields are the adapter's own list objects,
     * stored by reference, so bookings made through it change the adapter's data.
     */
    public class SavedInstance {
        int position;
        Plu plu;
        ArrayList<ArrayList<Receipt>> receiptArray;
        ArrayList<Receipt> receiptArrayList;
        String factorInput;
        String priceInput;
        List<String> priceArray;
        String inputInfo;

        public SavedInstance(int pos, Plu plu, ArrayList<ArrayList<Receipt>> receiptArray, ArrayList<Receipt> receiptArrayList, String amountInput, final String priceInput, List<String> priceArray, String inputInfo) {
            this.position = pos;
            this.plu = plu;
            this.receiptArray = receiptArray;
            this.receiptArrayList = receiptArrayList;
            this.factorInput = amountInput;
            this.priceInput = priceInput;
            this.priceArray = priceArray;
            this.inputInfo = inputInfo;
        }
    }

    /**
     * Opens the factor dialog for the row in savedInstance, prefilled from the snapshot. Nothing
     * opens when checkOverridePermission fails.
     */
    public void createAlertDialog(SavedInstance savedInstance) {
        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(mContext);
        Utilities utilities = new Utilities(mContext);
        String priceString = mPriceArray.get(savedInstance.position);

        final View view = mLayoutInflater.inflate(R.layout.article_factor_dialog, null);
        final FactorWindowHelper factorWindowHelper = new FactorWindowHelper(mContext);

        if (!factorWindowHelper.checkOverridePermission(savedInstance.plu, true)) {
            return;
        }


        final AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogAndroid)
                .setView(view)
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    // Inside this listener, savedInstance is the method parameter, while the
                    // countdown calls below read the adapter field explicitly.
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editTextFactor = (EditText) view.findViewById(R.id.editFactor);
                        EditText editTextPrice = (EditText) view.findViewById(R.id.editPrice);
                        EditText editTextInfo = (EditText) view.findViewById(R.id.editArticleInfo);

                        final CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

                        // Stores the row so a later onResume("Canceled") reverses bookings there.
                        position = savedInstance.position;

                        String factorInputString = editTextFactor.getText().toString();
                        String priceInputStringExtra = editTextPrice.getText().toString();
                        // Decimal comma is turned into a point before booking, as in the price
                        // dialog.
                        priceInputStringExtra = priceInputStringExtra.replace(",",".");
                        String infoInputString = editTextInfo.getText().toString();
                        // On invalid input, the only action is the helper's toast, described by
                        // the entered factor, price and price type.
                        if(factorWindowHelper.validateInput(editTextFactor, editTextPrice, editTextInfo, savedInstance.plu, savedInstance.receiptArrayList)){
                            BookingHelper helper = new BookingHelper(mContext, favoritesGroup);

                            switch (savedInstance.plu.getCond()) {
                                case PLU_COND_NORMAL:
                                    // Integer.parseInt runs on the factor text that validateInput
                                    // accepted; if stock allows the full factor, that many units
                                    // are booked and revertFactor is set to the factor.
                                    if (countdownPluManager.reduceCountdownPossible(CategoryDetailListAdapter.this.savedInstance.plu.getNo(), Integer.parseInt(factorInputString), mContext)) {
                                        revertFactor = Integer.valueOf(factorInputString);
                                        helper.factorAddBooking(savedInstance.position, savedInstance.plu, savedInstance.receiptArray, savedInstance.receiptArrayList, factorInputString, priceInputStringExtra, savedInstance.priceArray, infoInputString);
                                        clearReceiptAdditives();
                                    } else {
                                        Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                // Addition articles book nothing here; the price tap only opens
                                // this dialog for normal articles.
                                case PLU_COND_ADDITION:
                                    break;
                                case PLU_COND_ADDITION_OWN:
                                    break;
                            }
                            // Books the factor against the countdown stock after any valid input,
                            // including the sold-out case.
                            countdownPluManager.bookCountdownPlu(CategoryDetailListAdapter.this.savedInstance.plu.getNo(), Integer.parseInt(factorInputString), false);
                            notifyDataSetChanged();
                        }else{
                            factorWindowHelper.showToast(factorInputString, priceInputStringExtra, savedInstance.plu.getPricetype());
                        }
                    }
                })
                .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (voiceOrderingHandler != null) {
                            voiceOrderingHandler.cancel(false);
                        }
                    }
                })
                .create();

        //BILDElEMENTE EINRICHTEN
        EditText editTextFactor = (EditText)view.findViewById(R.id.editFactor);
        EditText editTextPrice = (EditText)view.findViewById(R.id.editPrice);
        EditText editTextInfo = (EditText)view.findViewById(R.id.editArticleInfo);
        RelativeLayout recogComp = (RelativeLayout)view.findViewById(R.id.recog_comp);
        Log.i("takriz",""+sharedPreferencesManager.loadVisibility(mContext));

        // Stored visibility 0, 1 and 2 map to visible, invisible and gone for the voice section;
        // other values keep the layout's default.
        switch (sharedPreferencesManager.loadVisibility(mContext)){
            case 2:
            recogComp.setVisibility(View.GONE);
            break;
            case 1:
            recogComp.setVisibility(View.INVISIBLE);
            break;
            case 0:
            recogComp.setVisibility(View.VISIBLE);
            break;

        }
        ImageButton btn_takeOrder = view.findViewById(R.id.btn_TakeOrder);

        // Voice input is only wired when speech recognition is available; otherwise the button is
        // hidden.
        if (SpeechRecognizer.isRecognitionAvailable(mContext)) {
            RecognitionProgressView recognitionProgressView = (RecognitionProgressView) view.findViewById(R.id.animation_TakeOrder);
            recognitionProgressView.setColors(new int[]{
                    ContextCompat.getColor(mContext, R.color.color1),
                    ContextCompat.getColor(mContext, R.color.color2),
                    ContextCompat.getColor(mContext, R.color.color3),
                    ContextCompat.getColor(mContext, R.color.color4),
                    ContextCompat.getColor(mContext, R.color.color5)
            });
            recognitionProgressView.setBarMaxHeightsInDp(new int[]{
                    30,
                    38,
                    29,
                    40,
                    26
            });

            // Recognised speech is written into the info field.
            voiceOrderingHandler = new VoiceOrderingHandler(recognitionProgressView);
            voiceOrderingHandler.setmOrderField(editTextInfo, btn_takeOrder);
            voiceOrderingHandler.setRecognitionViewProperties(2);
            btn_takeOrder.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View v) {

                    int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);

                    // Without microphone permission, the current factor, price and info texts are
                    // saved into savedInstance before the dialog is dismissed, so they are kept in
                    // the adapter. PermissionHandler is then created.
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        Log.i("TAG_PERMISSION", "Permission_Missing");

                        setSavedInstance(new SavedInstance(savedInstance.position, savedInstance.plu, mReceiptArray, savedInstance.receiptArrayList, editTextFactor.getText().toString(), editTextPrice.getText().toString(), mPriceArray, editTextInfo.getText().toString()));
                        alertDialog.dismiss();
                        permissionHandler = new PermissionHandler(mContext);
                        return;
                    }

                    voiceOrderingHandler.initSpeechToText(mContext.getApplicationContext());
                    voiceOrderingHandler.setRecognizerListenerToView();
                    voiceOrderingHandler.animateRecognitionView(0);
                }
            });
        } else {
            btn_takeOrder.setVisibility(View.INVISIBLE);
        }

        // The helper sets up the three fields for this PLU and its receipts before the defaults
        // below are applied.
        factorWindowHelper.setEditTextFields(editTextFactor, editTextPrice, editTextInfo, savedInstance.plu, savedInstance.receiptArrayList);

        // The field is refilled with the row's formatted price when the helper disabled it or it
        // already holds text; an empty enabled field stays empty.
        if(!editTextPrice.isEnabled() || editTextPrice.getText().length() > 0){
            editTextPrice.setText(utilities.formatPrice(priceString));
        }
        // The factor defaults to "1" unless the snapshot carries one typed before a permission
        // prompt.
        if (savedInstance.factorInput.toString().isEmpty()) {
            editTextFactor.setText("1");
        } else {
            editTextFactor.setText(savedInstance.factorInput.toString());
        }

        // Menu articles (getMenu above 0) cannot change the factor, so focus goes to the info
        // field.
        if (savedInstance.plu.getMenu() > 0) {
            editTextFactor.setEnabled(false);
            editTextInfo.requestFocus();
        }

        editTextFactor.setSelectAllOnFocus(true);

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();

        // getButton is called after show, since the buttons are set up when the dialog is shown.
        Button buttonNeg = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonNeg.setTextColor(mContext.getResources().getColor(R.color.primary));

        Button buttonPos = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPos.setTextColor(mContext.getResources().getColor(R.color.primary));
    }

    /**
     * Assigned only when the microphone permission is missing in the factor dialog.
     */
    private PermissionHandler permissionHandler;
}
