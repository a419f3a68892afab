/*
 * Shows a form inside its host activity and returns the entries as the activity result.
 * onCreateView reads a title and a FormWindowFields array from the launching intent and passes the
 * array to FormWindowListAdapter. Home returns the adapter's stateFromForm with abort set to
 * false. The cancel action and back return an empty FormValueField array with abort set to true.
 * Every exit path goes through finishActivityWithResult, which sets the result and closes the
 * activity.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.FormValueField;
import de.miritra.duratec.entity.FormWindowFields;
import de.miritra.duratec.ui.adapter.FormWindowListAdapter;
import de.miritra.duratec.util.AppTracking;

public class FormWindowFragment extends Fragment{

    @BindView(R.id.listFormWindow)RecyclerView listFormWindow;
    @BindView(R.id.header_for_title)TextView headerForTitle;
    FormWindowListAdapter formWindowListAdapter;
    private Unbinder unbinder;

    /**
     * Passed to setResult as the result code, so the caller receives 3 rather than a standard
     * result constant.
     */
    private static final int REQUEST_CODE_FORM = 3;

    public static FormWindowFragment newInstance() {
        FormWindowFragment fragment = new FormWindowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState!=null)
            AppTracking.getInstance().trackRestoreFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_form_window, container, false);
        unbinder = ButterKnife.bind(this, v);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        listFormWindow.setLayoutManager(manager);

        getActivity().setTitle(R.string.app_name);
        String title = getActivity().getIntent().getStringExtra("ma_title");
        FormWindowFields[] wrkFields = (FormWindowFields[]) getActivity().getIntent().getSerializableExtra("ma_form_fields");
        // A missing array becomes an empty one, so the adapter never receives null.
        wrkFields = wrkFields == null ? new FormWindowFields[0] : wrkFields;

        // A null or empty title falls back to the SELECTION string.
        title = title == null || title.isEmpty() ? getString(R.string.SELECTION) : title;
        headerForTitle.setText(title);

        formWindowListAdapter = new FormWindowListAdapter(getActivity(), wrkFields);
        listFormWindow.setAdapter(formWindowListAdapter);

        return v;
    }

    public boolean onBackPressed(){
        // Back counts as an abort and returns no values; false is returned after the activity has
        // been asked to finish.
        finishActivityWithResult(new FormValueField[0], /* abort= */ true);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_form_window,menu);

        MenuItem cancel = menu.findItem(R.id.cancel_action);
        // The cancel item is made visible whatever the menu resource sets for it.
        cancel.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            // Returns whatever the adapter has collected in stateFromForm as the form's answer.
            finishActivityWithResult(formWindowListAdapter.stateFromForm , /* abort= */ false);
            return true;
        }
        if(id == R.id.cancel_action) {
            finishActivityWithResult(new FormValueField[0], /* abort= */ true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void finishActivityWithResult(FormValueField[] response, boolean abort){
        Intent data = new Intent();
        // The result uses the same "ma_form_fields" key as the incoming intent, and "ma_abort"
        // marks whether the form was cancelled.
        data.putExtra("ma_form_fields", response);
        data.putExtra("ma_abort", abort);
        getActivity().setResult(REQUEST_CODE_FORM, data);
        getActivity().finish();
    }


}
