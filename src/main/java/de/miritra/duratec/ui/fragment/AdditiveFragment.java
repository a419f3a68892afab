/*
 * Shows the additive groups of one article, records what is chosen and, on confirm, writes the
 * choice as receipt additions. onCreateView reads the arguments, loads the list items and, when
 * editing, matches the stored additions back to list items. Picking an additive in a normal
 * booking opens a nested sub window, and onActivityResult attaches that window's choice to the
 * newest booking. Confirm checks each group's minimum, books only for the normal type and closes
 * with the booking type as result code. Back gives the countdown back and closes with "Canceled".
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.ui.adapter.AdditiveListAdapter;
import de.miritra.duratec.ui.adapteritems.AdditiveItem;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.AdditiveBookingHelper;
import de.miritra.duratec.util.helper.AdditiveHelper;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.IOnBackPressed;
import de.miritra.duratec.util.helper.PluLinkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the waiter choose the additives of one article. The choice is only kept in memory until
 * the confirm button books it under the receipt (or French menu group) and closes the screen with
 * the booking type as result code. A sub window (booking type SUB) books nothing itself; it hands
 * its choice back to the window that opened it, as pairs of PLU number and selwin number.
 */
public class AdditiveFragment extends Fragment implements AdditiveListAdapter.AdditiveItemSelectListener, IOnBackPressed {

    @BindView(R.id.additiveList)
    RecyclerView mAdditiveList;
    @BindView(R.id.confirm_additive_booking)
    FloatingActionButton confirmAdditiveBooking;

    private Unbinder unbinder;
    private AdditiveListAdapter mAdapter;
    /**
     * Headers and additives of the article in list order; a header carries its group's SelWin and
     * minimum, and the others carry a PLU and a SelWin.
     */
    private List<AdditiveItem> mAdditiveItems;
    /**
     * Chosen additives in booking order; the last entry is the one a sub window's result belongs
     * to.
     */
    private List<AdditiveItem> mBookedAdditives = new ArrayList<>();
    /**
     * Parallel to mBookedAdditives: the sub additives chosen for each booking, as PLU number
     * followed by selwin number, e.g. [12, 301, 14, 301].
     */
    private ArrayList<ArrayList<Long>> mBookedAdditivesAdditiveList = new ArrayList<>();
    /**
     * When editing, the additions stored so far; each replayed booking takes its sub additions
     * from the first equal one.
     */
    private List<ReceiptAddition> mEditAdditions = new ArrayList<>();

    /**
     * Article whose additives are listed; it is also the key of the pluHashMap sent back to the
     * caller.
     */
    private long pluNo;
    private int receiptId;
    private boolean frenchMenu;
    /**
     * NORMAL books on confirm and SUB only returns its choice; the value also becomes the result
     * code.
     */
    private int bookingType;
    /**
     * Above 0, additions are booked under the stored addition with this id instead of under the
     * receipt, and no sub window is opened.
     */
    private int additiveReceiptId;
    private boolean isEditing;

    public static AdditiveFragment newInstance() {
        return new AdditiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View view = inflater.inflate(R.layout.fragment_additive, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The host copies the intent extras written by BookingHelper.goToAdditives.
        Bundle args = getArguments();
        pluNo = args.getLong("pluno");
        receiptId = args.getInt("receiptid");
        frenchMenu = args.getBoolean("frenchmenu");
        // A missing bookingType falls back to NORMAL; the other missing values read as 0 or false,
        // so additiveReceiptId 0 means no parent addition.
        bookingType = args.getInt("bookingType", BookingHelper.ADDITIVE_BOOKING_NORMAL);
        additiveReceiptId = args.getInt("additiveReceiptId");
        isEditing = args.getBoolean("isEditing");

        mAdditiveItems = new AdditiveHelper(getActivity()).getAllListItems(pluNo);
        ArrayList<AdditiveItem> itemsFromEdit = new ArrayList<>();
        if (isEditing) {
            // The additions stored so far for this receipt line are loaded so that they can be
            // passed to the adapter and, when replayed, bring their sub additions back.
            mEditAdditions = new DbReceiptAddition(getActivity()).getAllSend(receiptId, DbReceiptAddition.CATEGORY_PLU);
            for (ReceiptAddition addition : mEditAdditions) {
                // A stored addition whose PLU and selwin match no list item is left out of
                // itemsFromEdit.
                AdditiveItem item = findItem(addition);
                if (item != null) {
                    itemsFromEdit.add(item);
                }
            }
        }

        mAdditiveList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list objects, so whatever those lists hold later is what
        // confirm, back and onActivityResult read.
        mAdapter = new AdditiveListAdapter(getActivity(), mAdditiveItems, mBookedAdditives,
                mBookedAdditivesAdditiveList, mAdditiveList, itemsFromEdit);
        mAdapter.setFrenchMenu(frenchMenu);
        mAdapter.setAdditiveItemSelectListener(this);
        mAdditiveList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onAdditiveItemSelect(AdditiveItem additiveItem, boolean isFromEdit) {
        if (isFromEdit) {
            // A replayed booking keeps the sub additions it had.
            ReceiptAddition addition = findAddition(additiveItem);
            if (addition != null) {
                // Removed so that a second equal item is matched with the next stored addition and
                // not the same one again.
                mEditAdditions.remove(addition);
                // Each stored sub addition is appended as a PLU/selwin pair to the newest booking,
                // which is taken to be the replayed item.
                for (ReceiptAddition sub : new DbReceiptAddition(getActivity()).getAllPlusSubReceipts(addition.getId(), DbReceiptAddition.CATEGORY_PLU, addition.getType())) {
                    addSubAdditive(sub.getNo(), sub.getSelwinno());
                }
            }
        } else if (bookingType == BookingHelper.ADDITIVE_BOOKING_NORMAL && !frenchMenu && additiveReceiptId == 0) {
            // Only additives of a receipt line get sub additives, one level deep. The result
            // comes back through the host's onActivityResult.
            new BookingHelper(getActivity()).goToAdditives(additiveItem.getPlu(), receiptId, false,
                    BookingHelper.ADDITIVE_BOOKING_SUB);
        }
    }

    @Override
    public void onAdditiveItemRemoved() {
    }

    /**
     * Result of a sub window: its choice is added to the newest booking. A cancelled sub window
     * takes that booking back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != BookingHelper.ADDITIVE_BOOKING_SUB || data == null || mBookedAdditives.isEmpty()) {
            return;
        }
        // The sub window was opened for the newest booking, so its result belongs to the last
        // index of both parallel lists.
        int last = mBookedAdditives.size() - 1;
        if ("Canceled".equals(data.getStringExtra("RESULT"))) {
            // Both parallel lists lose the same index, so they stay aligned.
            AdditiveItem removed = mBookedAdditives.remove(last);
            mBookedAdditivesAdditiveList.remove(last);
            CountdownPluManager.getInstance().rollbackCountdownInAdditive(Collections.singletonList(removed));
            // The adapter is given the header field of the group that lost an additive.
            mAdapter.onResume(removed.getHeaderField());
        } else {
            // The sub window keys its choice by its own article, which is this booking's PLU; e.g.
            // {12: [40, 301]} turns an empty entry into [40, 301].
            HashMap<Long, ArrayList<Long>> pluHashMap = (HashMap<Long, ArrayList<Long>>) data.getSerializableExtra("pluHashMap");
            mBookedAdditivesAdditiveList.get(last).addAll(pluHashMap.get(data.getLongExtra("currentPluNo", 0L)));
        }
    }

    @OnClick(R.id.confirm_additive_booking)
    void onClickConfirmAdditiveBooking() {
        // Every group must reach its minimum selection count first.
        for (AdditiveItem item : mAdditiveItems) {
            // For example, a group with minimum 2 and one booked additive shows the toast and
            // keeps the window open.
            if (item.isHeader() && countBooked(item.getHeaderField()) < item.getSelWin().getMinSelectCount()) {
                Toast.makeText(getActivity(), R.string.ALERT_INPUT_NEEDED, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A SUB window leaves the booking to its caller, which receives the choice through the
        // result.
        if (bookingType == BookingHelper.ADDITIVE_BOOKING_NORMAL) {
            bookAdditives();
        }
        // Using the booking type as result code lets the caller's onActivityResult tell a sub
        // window's result from others.
        finishWithResult(bookingType, "Booked");
    }

    /**
     * Cancel: nothing is booked and the countdown taken by this window is given back.
     */
    @Override
    public boolean onBackPressed() {
        CountdownPluManager.getInstance().rollbackCountdownInAdditive(mBookedAdditives);
        // An edit has nothing for the caller to undo, so it ends with a plain cancel.
        finishWithResult(isEditing ? Activity.RESULT_CANCELED : bookingType, "Canceled");
        return true;
    }

    private void finishWithResult(int resultCode, String result) {
        // Flat pairs of PLU number and selwin number; e.g. PLU 40 with selwin 301 and PLU 41 with
        // selwin 302 give [40, 301, 41, 302].
        ArrayList<Long> chosen = new ArrayList<>();
        for (AdditiveItem item : mBookedAdditives) {
            chosen.add(item.getPlu().getNo());
            chosen.add((long) item.getSelWin().getNumber());
        }
        HashMap<Long, ArrayList<Long>> pluHashMap = new HashMap<>();
        pluHashMap.put(pluNo, chosen);

        Intent data = new Intent();
        data.putExtra("RESULT", result);
        data.putExtra("currentPluNo", pluNo);
        data.putExtra("pluHashMap", pluHashMap);
        data.putExtra("receiptId", receiptId);
        data.putExtra("additiveReceiptId", additiveReceiptId);
        // The result is set before finish, so it reaches the window that opened this one.
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }

    /**
     * Books the chosen additives: under the French menu group, under the addition given as
     * additiveReceiptId, or under the receipt with their sub additives below them. An edit first
     * removes the additions stored so far.
     */
    private void bookAdditives() {
        AdditiveBookingHelper additiveBookingHelper = new AdditiveBookingHelper(getActivity());

        // The French menu path books no sub additives and deletes nothing when editing.
        if (frenchMenu) {
            ReceiptFmGroup receiptFmGroup = new DbReceiptFmGroup(getActivity()).getOne(receiptId);
            DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(getActivity());
            for (AdditiveItem item : mBookedAdditives) {
                ReceiptFmGroupAddition addition = additiveBookingHelper.getReceiptAdditonForReceipt(receiptFmGroup, item.getPlu(), getPriceLevel(item.getSelWin()));
                dbReceiptFmGroupAddition.insert(addition);
                PluLinkHelper.addPluLinkReceipts(addition, item.getPlu(), getActivity());
            }
            return;
        }

        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(getActivity());
        // The stored additions and their sub additions are deleted first, so an edit replaces the
        // old choice and does not add to it.
        if (isEditing) {
            for (ReceiptAddition old : dbReceiptAddition.getAllPlusSubReceiptsView(receiptId, DbReceiptAddition.CATEGORY_PLU)) {
                dbReceiptAddition.deleteOne(old);
            }
        }

        Receipt receipt = new DbReceipt(getActivity()).getOne(receiptId, DbReceipt.CATEGORY_NEW);
        ReceiptAddition parentAddition = additiveReceiptId > 0 ? dbReceiptAddition.getOne(additiveReceiptId) : null;
        DbPlu dbPlu = new DbPlu(getActivity());
        DbSelWin dbSelWin = new DbSelWin(getActivity());

        for (int i = 0; i < mBookedAdditives.size(); i++) {
            AdditiveItem item = mBookedAdditives.get(i);
            ReceiptAddition addition = parentAddition != null
                    ? additiveBookingHelper.getReceiptAdditonForReceiptAddition(parentAddition, item.getPlu(), getPriceLevel(item.getSelWin()), item.getSelWin())
                    : additiveBookingHelper.getReceiptAdditonForReceipt(receipt, item.getPlu(), getPriceLevel(item.getSelWin()), item.getSelWin());
            // The addition is inserted before its sub additions, which are built with it as their
            // parent.
            dbReceiptAddition.intertReceiptAddition(addition);
            PluLinkHelper.addPluLinkReceipts(addition, item.getPlu(), getActivity());

            ArrayList<Long> subAdditives = mBookedAdditivesAdditiveList.get(i);
            // Reads the list in pairs; j + 1 < size skips a trailing single value, and [40, 301,
            // 41, 302] gives two sub additions.
            for (int j = 0; j + 1 < subAdditives.size(); j += 2) {
                Plu subPlu = dbPlu.getOne(subAdditives.get(j));
                // The SelWin is looked up by its number as text.
                SelWin subSelWin = dbSelWin.getOne(String.valueOf(subAdditives.get(j + 1)));
                ReceiptAddition subAddition = additiveBookingHelper.getReceiptAdditonForReceiptAddition(addition, subPlu, getPriceLevel(subSelWin), subSelWin);
                dbReceiptAddition.intertReceiptAddition(subAddition);
                PluLinkHelper.addPluLinkReceipts(subAddition, subPlu, getActivity());
            }
        }
    }

    /**
     * 0 books the additive at price 0.
     */
    private int getPriceLevel(SelWin selWin) {
        return selWin.isZeroPrice() ? 0 : selWin.getPriceLevel();
    }

    /**
     * Counts the booked additives whose header field equals the group's, which is compared with
     * the group's minimum on confirm.
     */
    private int countBooked(int headerField) {
        int count = 0;
        for (AdditiveItem item : mBookedAdditives) {
            if (item.getHeaderField() == headerField) {
                count++;
            }
        }
        return count;
    }

    private void addSubAdditive(long subPluNo, int selWinNo) {
        // The pair goes to the newest booking, so the list must hold at least one entry.
        ArrayList<Long> subAdditives = mBookedAdditivesAdditiveList.get(mBookedAdditivesAdditiveList.size() - 1);
        subAdditives.add(subPluNo);
        subAdditives.add((long) selWinNo);
    }

    private AdditiveItem findItem(ReceiptAddition addition) {
        for (AdditiveItem item : mAdditiveItems) {
            // Headers are skipped, and the first item with the same PLU and selwin number wins.
            if (!item.isHeader() && item.getPlu().getNo() == addition.getNo() && item.getSelWin().getNumber() == addition.getSelwinno()) {
                return item;
            }
        }
        return null;
    }

    private ReceiptAddition findAddition(AdditiveItem item) {
        // Searches only the stored additions not yet replayed, because each match is removed after
        // use.
        for (ReceiptAddition addition : mEditAdditions) {
            if (item.getPlu().getNo() == addition.getNo() && item.getSelWin().getNumber() == addition.getSelwinno()) {
                return addition;
            }
        }
        return null;
    }
}
