/*
 * Shows a list of string options handed in through the hosting activity's intent, and closes that
 * activity as soon as an option is picked or the user backs out. The options array and an optional
 * title come from the extras "ma_options" and "ma_title", and the title falls back to a string
 * resource. The list adapter gets finishActivityWithResult as its callback, so any int it reports
 * becomes the activity's result code, while back, up and cancel all report -1. The result intent
 * carries no extras, so callers learn the outcome from the result code alone.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapter.SelectionWindowListAdapter;
import de.miritra.duratec.util.AppTracking;

public class SelectionWindowFragment extends Fragment {

    /**
     * Handle returned by ButterKnife.bind in onCreateView and released in onDestroyView, so it is
     * only set between those two calls.
     */
    private Unbinder unbinder;

    @BindView(R.id.selection_list)
    RecyclerView selections;

    @BindView(R.id.header_for_title)
    TextView headerForTitle;

    SelectionWindowListAdapter selectionWindowListAdapter;

    public SelectionWindowFragment() {
        // Required empty public constructor
    }

    public static SelectionWindowFragment newInstance() {
        return new SelectionWindowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state bundle means the fragment is being recreated, so only restores are
        // tracked, not first creation.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_selection_window, container, false);
        // View binding via Butterknife
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        selections.setLayoutManager(layoutManager);
        getActivity().setTitle(R.string.app_name);

        /*
         * get available options from the incoming intent data
         * `ma_options` contains a string array of available selections
         * `ma_title` might contain a string with the title of the selection window (falls back to R.string.SELECTION if empty or null)
         */

        String[] availableOptions = getActivity().getIntent()
                .getStringArrayExtra("ma_options");

        String selectionsWindowTitle = getActivity().getIntent()
                .getStringExtra("ma_title");

        // Both null and an empty string fall back to the SELECTION string, so an intent with
        // ma_title set to "" still shows a heading.
        if (selectionsWindowTitle == null || selectionsWindowTitle.isEmpty()) {
            selectionsWindowTitle = getString(R.string.SELECTION);
        }
        headerForTitle.setText(selectionsWindowTitle);

        // With no options the activity is finished at once with -1, but the view is still built,
        // so the array is replaced by an empty one to give the adapter a non-null list.
        if (availableOptions == null || availableOptions.length == 0) {
            finishActivityWithResult(-1);
            availableOptions = new String[0];
        }

        // The method reference lets a row click finish the activity with whatever int the adapter
        // passes as the result code.
        selectionWindowListAdapter = new SelectionWindowListAdapter(
                getActivity(),
                availableOptions,
                this::finishActivityWithResult
        );
        selections.setAdapter(selectionWindowListAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_additives));

        selections.addItemDecoration(divider);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment keeps no views after its view is gone; a
        // second unbind on the same binding would throw.
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_selection_window, menu);
        // The cancel entry is inflated but hidden, so the home (up) button is the only item that
        // reaches the switch below, and it also gives -1.
        menu.findItem(R.id.action_cancel).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finishActivityWithResult(-1);
                return true;
            }
            case R.id.action_cancel: {
                finishActivityWithResult(-1);
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Not a framework callback, so it runs only when some caller invokes it; it finishes the
     * activity with -1 and returns false.
     */
    public boolean onBackPressed() {
        finishActivityWithResult(-1);
        return false;
    }

    /**
     * Sets the result code with an empty intent and finishes the hosting activity; the fragment
     * must be attached, since getActivity() is used directly.
     */
    private void finishActivityWithResult(int result) {
        Intent resultIntent = new Intent();
        getActivity().setResult(result, resultIntent);
        getActivity().finish();
    }
}
