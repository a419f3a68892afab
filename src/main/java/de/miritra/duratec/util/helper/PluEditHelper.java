/*
 * Drives PLU entry from a search field on the order screen. Typed text is filtered against all PLU
 * search items, either as a number prefix or, in name mode, as phone-keypad letters, and the
 * matches replace the receipt list while the field is not empty. A PLU is booked when it is
 * tapped, when the filter leaves a single match, or on Enter, which books the typed number or
 * repeats the last PLU when the field is empty. Every booking goes through isPluValid, the
 * countdown stock check and bookPlu, and mLastPlu links one booking to the next.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.ui.adapter.CategoryDetailListAdapter;
import de.miritra.duratec.ui.adapter.PLUSearchAdapter;
import de.miritra.duratec.ui.adapter.ReceiptListAdapter;
import de.miritra.duratec.ui.adapteritems.SearchItem;
import de.miritra.duratec.ui.view.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as both TextWatcher and editor action listener, so the same instance filters while
 * typing and books on Enter.
 */
public class PluEditHelper implements TextWatcher, TextView.OnEditorActionListener {

    private LinearLayout mSearchLayout;
    private RecyclerView mSearchList;
    private RecyclerView mReceiptList;
    /**
     * Last PLU booked or remembered by bookPlu or the price dialog; Enter on an empty field books
     * it again, and bookPlu compares against it to detect a repeated booking.
     */
    private Plu mLastPlu;
    private TextView pluTextToSearch;
    private Context mContext;
    private PLUSearchAdapter pluSearchAdapter;
    private Button mPluButton;
    private SlidingSelectLayout modfierSelectLayout;
    private ModifierHelper modifierHelper;
    /**
     * Created in setUpSearchList, which the constructor calls, so filter can always read the mode
     * from it.
     */
    SharedPreferencesManager sharedPreferencesManager;

    private List<SearchItem> searchItems;
    /**
     * Plain PLUs of the latest filter result, returned by getPlusFromSearch; null until the first
     * search.
     */
    private List<Plu> plus;
    /**
     * Stays empty unless name mode is on, which is how filter knows whether to build it.
     */
    HashMap<String, String[]> keyboardMapping = new HashMap<>();

    public PluEditHelper(Context context, RecyclerView receiptList, Button pluButton, RecyclerView searchList,
                         LinearLayout searchLayout, TextView text, SlidingSelectLayout modifierSelectLayout) {
        mContext = context;
        mReceiptList = receiptList;
        mPluButton = pluButton;
        mSearchList = searchList;
        mSearchLayout = searchLayout;
        pluTextToSearch = text;
        modfierSelectLayout = modifierSelectLayout;

        // Search items are loaded only here, so PLUs stored later stay out of the search until a
        // new helper is built.
        SearchHelper searchHelper = new SearchHelper(mContext);
        searchItems = searchHelper.getAllPluItems();
        setUpSearchList();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionIds, KeyEvent event) {
        // A null event means a soft-keyboard action, and only Done and Next book; the rest fall
        // through to default handling.
        if(event == null) {
            if(actionIds != EditorInfo.IME_ACTION_DONE && actionIds != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }
        } else {
            // A hardware Enter arrives as IME_NULL. Key-down is consumed without booking and only
            // key-up books, so one press books once.
            if(actionIds != EditorInfo.IME_NULL) {
                return false;
            } else{
                if(event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
            }
        }
        onClickPluButton(v);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The first typed character swaps the receipt list for the search list, later characters
        // only refilter, and an empty field swaps back.
        if(editable.length() == 1){
            mSearchLayout.setVisibility(View.VISIBLE);
            mReceiptList.setVisibility(View.GONE);
            searchPlu(editable.toString());
        }else if(editable.length() > 1){
            searchPlu(editable.toString());
        }else {
            mSearchLayout.setVisibility(View.GONE);
            mReceiptList.setVisibility(View.VISIBLE);
        }
    }

    private void searchPlu(String searchContext) {
        List<SearchItem> items;
        items = filter(searchItems, searchContext);
        pluSearchAdapter.setModels(items);

        plus = getPlusFromFilteredList(items);

        // modifierHelper exists only after showModifierButtons. The cast holds because
        // getPlusFromFilteredList builds an ArrayList.
        if(modifierHelper != null) {
            modifierHelper.setPluList((ArrayList<Plu>) plus);
        }

        mSearchList.scrollToPosition(0);

        // A filter that leaves exactly one candidate books it at once, without a tap or Enter.
        if(items.size() == 1){
            onSelectPluButton(String.valueOf(items.get(0).getPlu().getNo()));
        }
    }

    public void setUpModifier() {
        showModifierButtons();
    }

    /**
     * Maps each digit key to its phone-keypad letters plus the digit itself, so "2" matches a, b,
     * c, ä and the others listed. The map is filled when name mode is on at set-up or at the
     * first name search. A typed character without an entry matches nothing.
     */
    private void convertPluNoToCharacters(){
        keyboardMapping.put("1", new String[] {" ", "1"});
        keyboardMapping.put("2", new String[] {"a", "b", "c", "ä", "á", "â", "ã", "à", "ç", "2"});
        keyboardMapping.put("3", new String[] {"d", "e", "f", "é", "ê", "3"});
        keyboardMapping.put("4", new String[] {"g", "h", "i", "í", "4"});
        keyboardMapping.put("5", new String[] {"j", "k", "l", "5"});
        keyboardMapping.put("6", new String[] {"m", "n", "o", "ö", "ó", "ô", "õ", "6"});
        keyboardMapping.put("7", new String[] {"p", "q", "r", "s", "7"});
        keyboardMapping.put("8", new String[] {"t", "u", "v", "ü", "ú", "8"});
        keyboardMapping.put("9", new String[] {"w", "x", "y", "z", "9"});
        keyboardMapping.put("0", new String[] {"0"});
    }

    private void setUpSearchList() {
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        sharedPreferencesManager = new SharedPreferencesManager(mContext);

        if(sharedPreferencesManager.loadIsPluEditModeNameActive()){
            convertPluNoToCharacters();
        }
        llm.setStackFromEnd(false);
        mSearchList.setLayoutManager(llm);
        // Tapping a result books it through the same path as a single-match search.
        pluSearchAdapter = new PLUSearchAdapter(mContext, searchItems, new PLUSearchAdapter.OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(SearchItem searchItem) {
                onSelectPluButton(String.valueOf(searchItem.getPlu().getNo()));
            }
        });

        //ItemAnimator auf null gesetzt: keine Animation bei Änderungen auf dem RecyclerView
        mSearchList.setItemAnimator(null);
        mSearchList.setAdapter(pluSearchAdapter);
    }

    private List<SearchItem> filter(List<SearchItem> items, String searchContext) {
        List<SearchItem> filteredItems = new ArrayList<>();
        // The mode is read on every search, and the keypad map is built once when first needed.
        boolean pluEditmodeNameActivated = sharedPreferencesManager.loadIsPluEditModeNameActive();
        if(pluEditmodeNameActivated && keyboardMapping.isEmpty()){
            convertPluNoToCharacters();
        }

        if(pluEditmodeNameActivated){
            return filterForName(items, filteredItems, searchContext);
        }else {
            return filterForNo(items, filteredItems, searchContext);
        }
    }

    /**
     * Prefix match on the PLU number as text: "12" keeps 12, 123 and 1200 but not 2 or 312.
     */
    private List<SearchItem> filterForNo(List<SearchItem> items, List<SearchItem> filteredItems, String searchContext) {
        for (SearchItem item : items) {
            String pluNoString = String.valueOf(item.getPlu().getNo());
            int length = searchContext.length();

            // Numbers shorter than the input cannot match and are skipped before substring could
            // throw.
            if (pluNoString.length() >= length) {
                String nameSub = pluNoString.substring(0, length);

                if (nameSub.equals(searchContext)) {
                    filteredItems.add(item);
                }
            }
        }

        return filteredItems;
    }

    /**
     * Matches names position by position against keypad letters: "26" keeps "Cola" (c in the set
     * for 2, o in the set for 6) and "Bob", but not "Tee" or a one-letter name.
     */
    private List<SearchItem> filterForName(List<SearchItem> items, List<SearchItem> filteredItems, String searchContext) {

        for (SearchItem item : items) {
            boolean nameContains = false;
            List<List> filterCombination = new ArrayList<>();

            String pluNoString = String.valueOf(item.getPlu().getName()); //pluText

            // One allowed-character list per typed character; a character without a map entry gets
            // an empty list, so it matches nothing.
            for(int i2=0; i2 < searchContext.length(); i2++){
                String subName = searchContext.substring(i2, i2+1);
                String[] mappedChars = keyboardMapping.get(subName);
                filterCombination.add(mappedChars == null ? new ArrayList<String>() : Arrays.asList(mappedChars));
            }
            int index = 0;
            // Each typed position must match the name character at that position; a name shorter
            // than the input fails, and empty input leaves nameContains false.
            for(List charList : filterCombination) {
                if (index == pluNoString.length()) {
                    nameContains = false;
                    break;
                }else {

                    // The name character is lower-cased because the map holds lower-case letters
                    // only.
                    if (charList.contains(pluNoString.substring(index, index + 1).toLowerCase())) {
                        nameContains = true;
                    }else{
                        nameContains = false;
                        break;
                    }
                }
                index++;
            }

            if(nameContains){
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    /**
     * Rejects a missing PLU and any condition above 2. Conditions 1 and 2 need a last new receipt
     * of type "P" to attach to, and a price that must be overwritten needs the operator's price
     * permission.
     */
    private boolean isPluValid(Plu plu) {
        if(plu == null || plu.getCond() > 2){
            return false;
        }
        ReceiptListAdapter adapter = (ReceiptListAdapter) mReceiptList.getAdapter();
        Receipt lastNewReceipt = adapter.getLastNewReceipt();
        if(plu.getCond() > 0 && lastNewReceipt == null){
            return false;
        }else if(plu.getCond() > 0 && !lastNewReceipt.getType().contentEquals("P")){
            return false;
        }else if(plu.getPricetype() == FactorWindowHelper.PRICETYPE_MUST_OVERWRITE && !(new SharedPreferencesManager(mContext)).loadOperatorPermissionPrice()){
            return false;
        }
        return true;
    }

    /**
     * Booking for a PLU chosen from the search list; on success the search text is cleared and the
     * name shown as hint.
     */
    public void onSelectPluButton(String pluNo){
        DbPlu dbPlu = new DbPlu(mContext);
        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();

        Plu plu = dbPlu.getOne(pluNo);
        if(!isPluValid(plu)){
            return;
        }

        // Refuses a countdown PLU whose stock cannot drop by one and shows a sold-out message
        // instead of booking.
        if(countdownPluManager.countdownPluConfigured() && countdownPluManager.isCountdownPlu(plu.getNo()) && !countdownPluManager.reduceCountdownPossible(plu.getNo(), 1, mContext)){

            Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
        }else {

            // bookPlu returns false when a price dialog took over, so the text stays until the
            // dialog books.
            if (!bookPlu(plu)) {
                return;
            }

            pluTextToSearch.setText("");
            pluTextToSearch.setHint(plu.getName());
        }
    }

    private ArrayList<Plu> getPlusFromFilteredList(List<SearchItem> items){
        ArrayList<Plu> plus = new ArrayList<>();
        for(SearchItem item : items){
            plus.add(item.getPlu());
        }

        return plus;
    }

    public void showModifierButtons() {
        modifierHelper = new ModifierHelper(mContext);
        modifierHelper.initializeSelector(modfierSelectLayout);
    }

    /**
     * Enter handler: an empty field repeats mLastPlu, otherwise the text is looked up as a PLU
     * number; with no last PLU and an empty field, isPluValid stops it.
     */
    public void onClickPluButton(TextView v){
        CountdownPluManager countdownPluManager = CountdownPluManager.getInstance();
        DbPlu dbPlu;

        Plu plu;

        if (v.getText().toString().isEmpty()) {
            plu = mLastPlu;
        }else {
            dbPlu = new DbPlu(mContext);
            plu = dbPlu.getOne(v.getText().toString());
        }
        if(!isPluValid(plu)){
            return;
        }

        if(countdownPluManager.countdownPluConfigured() && countdownPluManager.isCountdownPlu(plu.getNo()) && !countdownPluManager.reduceCountdownPossible(plu.getNo(), 1, mContext)){

            Toast.makeText(mContext, R.string.PLU_SOLD_OUT, Toast.LENGTH_LONG).show();
        }else {

            if (!bookPlu(plu)) {
                return;
            }
            v.setText("");
            v.setHint(plu.getName());
        }
    }

    public List<Plu> getPlusFromSearch(){
        return plus;
    }

    /**
     * Returns true when the booking is done here and false only when the price dialog is opened
     * instead.
     */
    private boolean bookPlu(Plu plu) {
        ReceiptListAdapter adapter = (ReceiptListAdapter) mReceiptList.getAdapter();
        Receipt lastNewReceipt = adapter.getLastNewReceipt();
        DbPluSelWinLink pluSelWinLink = new DbPluSelWinLink(mContext);
        // Any non-normal condition is an additive: it becomes mLastPlu and is attached to the last
        // new receipt.
        if(plu.getCond() != CategoryDetailListAdapter.PLU_COND_NORMAL){
            mLastPlu = plu;
            addReceiptForAdditive(lastNewReceipt,plu);
        }else if(lastNewReceipt != null && mLastPlu != null && plu.getMenu() == 0 && mLastPlu.getNo() == plu.getNo() && lastNewReceipt.getNo() == plu.getNo() && lastNewReceipt.getText().equals("") && plu.getPricetype() != FactorWindowHelper.PRICETYPE_MUST_OVERWRITE && !pluSelWinLink.checkIfPluHasAdditives(plu)) {
            double factor = Double.parseDouble(lastNewReceipt.getFactor());
            // At a factor of 99 or more the repeat changes nothing but still returns true, so the
            // caller clears the field.
            if(factor < 99.0) {
                // A factor of 0 means the receipt has no quantity left, so it is deleted and
                // replaced by a fresh receipt for the PLU.
                if (factor == 0) {

                    new DbReceipt(mContext).deleteOne(lastNewReceipt);
                    adapter.removeLastNewReceipt();
                    addReceiptForPlu(plu);
                } else {

                    BookingReceiptHelper bookingReceiptHelper = new BookingReceiptHelper(mContext);
                    bookingReceiptHelper.addReceipt(lastNewReceipt);
                    adapter.notifyDataSetChanged();
                }
            }
        }else{
            // A must-overwrite price is asked first; the dialog books and sets mLastPlu itself
            // once a valid price is entered.
            if(plu.getPricetype() == FactorWindowHelper.PRICETYPE_MUST_OVERWRITE){
                showPriceDialog(plu);
                return false;
            }else {
                mLastPlu = plu;
                addReceiptForPlu(plu);
            }
        }
        return true;
    }

    private void addReceiptForPlu(Plu plu) {
        String price = plu.getPrice1();

        BookingHelper bookingHelper = new BookingHelper(mContext);
        // The PLU's stored first price is passed on, and the flag after it tells BookingHelper
        // whether that price is present.
        Receipt receipt = bookingHelper.addReceipt(-1, plu, null, null, 0, "", price, price != null, true);

        ReceiptListAdapter adapter = (ReceiptListAdapter) mReceiptList.getAdapter();
        adapter.addNewReceipt(receipt);
        adapter.notifyDataSetChanged();

        // Scrolls so that the newly added last line is visible.
        mReceiptList.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Without a last new receipt there is nothing to attach the additive to, so only a message is
     * shown.
     */
    private void addReceiptForAdditive(Receipt receipt, Plu plu) {
        if (receipt == null) {
            Toast.makeText(mContext, R.string.PLU_BOOKING_NOT_POSSIBLE, Toast.LENGTH_LONG).show();
        }else {
            BookingHelper bookingHelper;
            bookingHelper = new BookingHelper(mContext);

            AdditiveBookingHelper additiveBookingHelper = new AdditiveBookingHelper(mContext);
            ReceiptAddition receiptAddition = additiveBookingHelper.getReceiptAdditonForReceipt(receipt, plu);

            DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(mContext);
            dbReceiptAddition.intertReceiptAddition(receiptAddition);

            // Linked PLUs of the additive are booked as additions of the same receipt.
            PluLinkHelper.addPluLinkReceipts(receiptAddition, plu, mContext);

            // The receipt factor is truncated to an int here, so 2.5 is tracked as 2.
            bookingHelper.trackAddPlu(plu, receipt.getId(), (int) receipt.getFactorAsFloat(), true);

            ReceiptListAdapter adapter = (ReceiptListAdapter) mReceiptList.getAdapter();
            adapter.notifyDataSetChanged();

            mReceiptList.scrollToPosition(adapter.getItemCount() - 1);
            // -> open additives
            bookingHelper.goToAdditives(plu, receipt, receiptAddition);
        }
    }

    /**
     * Asks for a price before booking a must-overwrite PLU, pre-filled with the current formatted
     * price.
     */
    public void showPriceDialog(final Plu plu) {
        final Plu finalLastPlu = plu;

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no dialog is shown and the PLU is not booked.
        if (layoutInflater == null) {
            return;
        }

        final View view = layoutInflater.inflate(R.layout.article_price_dialog, null);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogAndroid)
                .setView(view)
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = ((EditText) view.findViewById(R.id.editPrice));
                        String body = editText.getText().toString();
                        boolean exception = false;

                        try {
                            // A comma is accepted as decimal separator: "2,50" becomes "2.50", and
                            // that dotted text is what gets stored.
                            body = body.replace(',', '.');
                            Double value = Double.parseDouble(body);
                            // Written as a negated test so that NaN fails along with negative
                            // values.
                            if(!(value >= 0)){
                                exception = true;
                            }
                        } catch (Exception ex) {
                            exception = true;
                        }
                        if (exception) {
                            Toast.makeText(mContext, R.string.ALERT_PRICE_INVALID, Toast.LENGTH_LONG).show();
                        } else {
                            // The entered price is set on this Plu object, which addReceiptForPlu
                            // then books through getPrice1.
                            finalLastPlu.setPrice1(body);
                            mLastPlu = finalLastPlu;
                            addReceiptForPlu(finalLastPlu);
                            pluTextToSearch.setText("");
                        }
                    }
                })
                .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        Utilities util = new Utilities(mContext);
        // Enter currently present price as default input
        ((EditText) view.findViewById(R.id.editPrice)).setText(util.formatPrice(new DbPrice(mContext).getPrice1(plu)));

        final Window window = alertDialog.getWindow();
        // Show soft keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();
    }
}
