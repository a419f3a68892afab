/*
 * Lists finished receipts loaded from DbReceipt in a RecyclerView and offers ways to leave the
 * separation screen. The close button, the home button and the menu action each call into
 * BaseSeparateFragment and pass isOnlyOperatorSignedIn. The receipt menu item is renamed to switch
 * to the digital bon when that feature is active and its URL is not empty. The view binding is
 * held in unbinder from onCreateView until onDestroyView releases it.
 */
package de.miritra.duratec.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.ui.adapter.FinishedReceiptAdapter;
import de.miritra.duratec.util.AppTracking;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Fragment listing the finished receipts of a separation. If the digital bon is active,
 * the menu offers to switch to it.
 */
public class FinishedReceiptFragment extends BaseSeparateFragment {

    @BindView(R.id.receiptList)
    RecyclerView mReceiptList;
    @BindView(R.id.closeReceiptView)
    FloatingActionButton closeReceiptView;
    private FinishedReceiptAdapter finishedReceiptAdapter;
    private Unbinder unbinder;
    /**
     * True in every instance that gets built: it starts true, and the two-argument constructor
     * throws for false. It is passed to the adapter.
     */
    private boolean isSeparation = true;
    private boolean isOnlyOperatorSignedIn;

    public FinishedReceiptFragment(){
        super();
        // Reads the flag saved by the two-argument constructor, so a no-argument construction
        // recovers the last value.
        isOnlyOperatorSignedIn = sharedPreferencesManager.loadIsOnlyOperatorSignedIn();
    }

    public static FinishedReceiptFragment newInstance() {
        FinishedReceiptFragment fragment = new FinishedReceiptFragment();
        return fragment;
    }

    public FinishedReceiptFragment(boolean separation, boolean isOnlyOperatorSignedIn){
        super();
        isSeparation = separation;
        this.isOnlyOperatorSignedIn = isOnlyOperatorSignedIn;
        // The check runs after the fields are assigned but before the flag is saved, so a rejected
        // call leaves preferences unchanged.
        if (!separation) {
            throw new InvalidParameterException("separation must be true");
        }

        sharedPreferencesManager.saveIsOnlyOperatorSignedIn(isOnlyOperatorSignedIn);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_finished_receipt, menu);
        MenuItem item = menu.findItem(R.id.action_receipt);
        // The item is shown and renamed only when the digital bon is active and its URL is not
        // empty; otherwise it keeps the settings from the menu resource.
        if(sharedPreferencesManager.loadIsDigitalBonActive() && !sharedPreferencesManager.loadDigitalBonUrl().equals("")){
            item.setVisible(true);
            item.setTitle(R.string.DIGITAL_BON);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finishSplitAndActivity(isOnlyOperatorSignedIn);
                return true;
            case R.id.action_receipt:
                showDigitalBon(isOnlyOperatorSignedIn);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null)
            AppTracking.getInstance().trackRestoreFragment(this);

        View v = inflater.inflate(R.layout.fragment_finished_receipt, container, false);
        unbinder = ButterKnife.bind(this, v);

        setHasOptionsMenu(true);

        // The result of getAll(3) is cast to ArrayList<Receipt>, and a result of any other List
        // type would throw ClassCastException here.
        ArrayList<Receipt> receiptArrayList = (ArrayList<Receipt>) new DbReceipt(getActivity()).getAll(3);

        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Fills the list from the top, so the first receipt appears first.
        manager.setStackFromEnd(false);
        mReceiptList.setLayoutManager(manager);
        finishedReceiptAdapter = new FinishedReceiptAdapter(getActivity(), receiptArrayList, isSeparation);
        // Removing the item animator turns off the change animations when the adapter updates
        // rows.
        mReceiptList.setItemAnimator(null);
        mReceiptList.setAdapter(finishedReceiptAdapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.NAVIGATION_RECEIPT);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; a second unbind would throw.
        unbinder.unbind();
    }

    @OnClick(R.id.closeReceiptView)
    public void onCloseReceiptVIewClicked() {
        finishSplitAndActivity(isOnlyOperatorSignedIn);
    }
}
