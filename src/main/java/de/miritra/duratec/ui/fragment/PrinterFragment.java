/*
 * Shows the stored printer list as a single-choice list and saves the tapped entry as the general
 * printer. Each save goes through savePrinter. It writes the number, pushes the operator settings
 * and resets the invoice printer to 999. PrinterForInvoiceFragment reads 999 as having no separate
 * invoice printer. The back press toggles the host activity's navigation drawer instead of
 * leaving.
 */
package de.miritra.duratec.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * PrinterFragment
 */
public class PrinterFragment extends Fragment implements MainActivity.Callbacks {
    private ArrayAdapter arrayAdapter;

    private Unbinder unbinder;

    @BindView(R.id.printerList)
    ListView listView;

    /**
     * Created in onCreateView before the printer list is read; setListViewSelection and
     * savePrinter depend on it.
     */
    private SharedPreferencesManager sharedPreferencesManager;
    private DrawerLayout mDrawerLayout;
    private ArrayList<String> stringKeys = new ArrayList<>();

    public PrinterFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static PrinterFragment newInstance() {
        PrinterFragment fragment = new PrinterFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer belongs to the host activity, and openMenu relies on this lookup having
        // happened.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_printer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        // Entries are "key:name" with an optional "#" on the key. Rows stay a zero-length array
        // unless hasPrinterList reports a list.
        JSONArray jsonArray = sharedPreferencesManager.loadPrinterList();

        String[] printerNames = new String[0];

        if (sharedPreferencesManager.hasPrinterList()) {
            printerNames = new String[jsonArray.length()];
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String raw = jsonArray.getString(i);
                String[] printerContent = raw.split(":");

                if (printerContent != null && printerContent.length != 0) {
                    String key = printerContent[0];
                    String value = "";

                    if (printerContent.length > 1) {
                        value = printerContent[1];
                    }

                    stringKeys.add(key);

                    printerNames[i] = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter only recolours each row's text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, printerNames) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                view = super.getView(pos, view, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(getActivity().getResources().getColor(R.color.font_dark)); //Hier ListItem Text-Color setzen
                return view;
            }
        };

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Called after stringKeys is filled, since its fallback reads the first key.
        setListViewSelection();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String key = stringKeys.get(position);

                // "#4" becomes 4; a non-numeric key throws NumberFormatException here.
                key = key.replace("#", "");

                // Tracking code 0 marks this screen, as opposed to codes 1 and 2 in
                // PrinterForInvoiceFragment.
                AppTracking.getInstance().trackPrinterProfileSelection(0);
                savePrinter(Integer.parseInt(key));
            }
        });

        return rootView;
    }

    /**
     * Checks the stored general printer only; the invoice printer plays no part here. A key
     * matches with or without "#".
     */
    private void setListViewSelection() {
        JSONArray jsonArray = sharedPreferencesManager.loadPrinterList();

        OperatorSettingHelper operatorSettingHelper = new OperatorSettingHelper(getActivity());
        operatorSettingHelper.getOperatorSettings();

        boolean isSelected = false;
        int printerNo = sharedPreferencesManager.loadPrinter();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String raw = jsonArray.getString(i);
                String[] printerContent = raw.split(":");

                if (printerContent != null && printerContent.length != 0) {
                    String key = printerContent[0];

                    if (key.equals("#" + printerNo) || key.equals(String.valueOf(printerNo))) {
                        listView.setItemChecked(i, true);
                        isSelected = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no match, the first printer is saved through savePrinter. Opening with an unknown
        // printer therefore also pushes operator settings and resets the invoice printer to 999.
        if(!isSelected && stringKeys.size() > 0) {
            String currentKey = stringKeys.get(0);
            currentKey = currentKey.replace("#", "");

            savePrinter(Integer.parseInt(currentKey));
            listView.setItemChecked(0, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings; a second unbind would throw.
        unbinder.unbind();
    }

    @Override
    public void onBackPressedCallback() {
        // Back toggles the drawer instead of leaving the screen.
        openMenu();
    }

    public void openMenu() {
        // Toggles the drawer: it closes when open at the start edge and opens otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    private void savePrinter(int printerNo) {
        sharedPreferencesManager.savePrinter(printerNo);
        OperatorSettingHelper helper = new OperatorSettingHelper(getActivity());
        helper.saveToOperator();

        // Changing the general printer drops any separate invoice printer by storing 999.
        sharedPreferencesManager.savePrinterForInvoice(999);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
