/*
 * Shows the product categories of one type (drinks, foods or various) as a grid, where a tap
 * either opens a nested level in place or opens a category's detail screen. The list comes from
 * the local database in loadCategories, through button links stored for the type or through a
 * per-type query, and the type and nested level survive recreation through the saved state. The
 * close-table menu action runs prepareCloseGC: it resets stored per-table values, shows a blocking
 * progress dialog, then either runs the demo close or connects over TCP. Over TCP, the connection
 * callback sends the close request and the reply callback finishes the activity. A close-table
 * navigation flag set on success makes onResume finish the activity, and onPause clears it.
 */
package de.miritra.duratec.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.ui.activity.CategoryDetailActivity;
import de.miritra.duratec.ui.activity.SearchActivity;
import de.miritra.duratec.ui.adapter.CategoryListAdapter;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.SelWinHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements TCPListener {

    /**
     * Category type values; loadCategories uses them as the selection window number whose button
     * links are read, and to choose the query in its switch.
     */
    public static final int CATEGORY_TYPE_DRINKS = 1;
    public static final int CATEGORY_TYPE_FOODS = 2;
    public static final int CATEGORY_TYPE_VARIOUS = 3;

    /**
     * closeCGType value for a plain table close; the connection callback sends the request only
     * for this value.
     */
    public static final int CLOSE_GC_TYPE_NORMAL = 0;

    private Unbinder unbinder;
    @BindView(R.id.categoriesList) RecyclerView mCategoriesList;

    private int categoryType;
    /**
     * True while the grid shows the children of a nested category; nestedCategoryNumber then holds
     * that category's number, and 0 means the top level.
     */
    private boolean nested = false;
    private int nestedCategoryNumber = 0;

    private static final String STATE_CATEGORY_TYPE = "MA_CATEGORY_TYPE";
    private static final String STATE_NESTED_CATEGORY = "MA_NESTED_CATEGORY";

    /**
     * Current grid content, handed to the adapter through setCategorys; null until it is restored
     * or loaded in onCreateView.
     */
    private ArrayList<SelWin> categorys;
    private CategoryListAdapter categoryListAdapter;

    private ProgressDialog progressDialog;

    private TCPCommunicator tcpClient;
    private SharedPreferencesManager sharedPreferencesManager;
    private int closeCGType;
    /**
     * Pending request class, set in prepareCloseGC before connecting; the demo, reply and
     * connection callbacks act only when it equals MCCloseGC.msgClassName.
     */
    private String msgClass;

    /**
     * Affects the grid only if called before loadCategories runs in onCreateView; with the default
     * 0 the non-button switch matches no case and the list stays empty.
     */
    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    public CategoryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is restoring this fragment, which is reported to
        // tracking.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        // Without this, onCreateOptionsMenu is not called and the search and close-table actions
        // are missing.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The field is assigned only here, so onResume, onPause, the menu and the close-table path
        // all need the view to have been created first.
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        // getInt with -1 as default tells whether a type was saved at all. If the saved nested
        // category is no longer in the database, categorys stays null and the top level is loaded
        // below.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_CATEGORY_TYPE, -1) != -1) {
            categoryType = savedInstanceState.getInt(STATE_CATEGORY_TYPE);
            nestedCategoryNumber = savedInstanceState.getInt(STATE_NESTED_CATEGORY, 0);
            if (nestedCategoryNumber > 0) {
                SelWin selWin = new DbSelWin(MainApplication.getMainApplicationContext()).getOne(String.valueOf(nestedCategoryNumber));
                if (selWin != null) {
                    categorys = new SelWinHelper(MainApplication.getMainApplicationContext()).getNestedSelWinArray(selWin);
                    nested = true;
                }
            }
        }

        // Skipped when the list was restored above or kept from an earlier view on this same
        // instance, so a rebuilt view keeps its nested level.
        if (categorys == null) {
            loadCategories();
        }

        // Columns follow the shorter screen side at about 120dp each, with at least 3: a 360dp
        // side gives 3 columns and a 600dp side gives 5, whatever the orientation.
        int screenWidth = Math.min(getResources().getConfiguration().screenWidthDp, getResources().getConfiguration().screenHeightDp);
        int spanCount = Math.max(screenWidth / 120, 3);

        mCategoriesList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mCategoriesList.setLayoutManager(layoutManager);


        // A nested category replaces the grid content in place and records its number for saving;
        // any other category opens CategoryDetailActivity with its number under the SelWinNo
        // extra.
        categoryListAdapter = new CategoryListAdapter(getActivity(), categorys, new CategoryListAdapter.OnCategoryClickListner() {
            @Override
            public void onCategoryClick(SelWin selWin) {
                SelWinHelper selWinHelper = new SelWinHelper(getActivity());

                if (selWinHelper.checkIfSelWinIsNested(selWin)) {
                    nested = true;
                    nestedCategoryNumber = selWin.getNumber();
                    categorys = selWinHelper.getNestedSelWinArray(selWin);
                    categoryListAdapter.setCategorys(categorys);
                    categoryListAdapter.reload();
                } else {
                    Intent openCategoryDetail = new Intent(getActivity(), CategoryDetailActivity.class);
                    openCategoryDetail.putExtra("SelWinNo", selWin.getNumber());
                    startActivity(openCategoryDetail);
                }
            }
        });
        mCategoriesList.setAdapter(categoryListAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the close-table flag is stored, the hosting activity is finished instead of being
        // shown again.
        if (sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CATEGORY_TYPE, categoryType);
        outState.putInt(STATE_NESTED_CATEGORY, nestedCategoryNumber);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Resets the flag once this fragment leaves the foreground, so a later resume does not
        // finish the activity again.
        if (sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC) {
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
        }
    }

    /**
     * Rebuilds the top-level list and resets nesting. With stored buttons, the categories are the
     * PLU numbers linked to the selection window numbered categoryType; otherwise a per-type query
     * is used. The casts need the database methods to return ArrayList instances.
     */
    private void loadCategories() {
        nested = false;
        nestedCategoryNumber = 0;
        categorys = new ArrayList<>();
        DbSelWin dbSelWin = new DbSelWin(getActivity());

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        if (sharedPreferencesManager.hasButtons()) {
            DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(getActivity());
            List<Integer> buttonCategorys = new ArrayList<>();
            List<SelWinPluLink> selWinPluLinks = dbSelWinPluLink.getAllBySelWinNo(categoryType);

            for (SelWinPluLink selWinPluLink : selWinPluLinks) {
                // Asterisks are stripped before parsing, so "*12" becomes 12; entries that still
                // are not integers, such as "A5", are skipped.
                String pluno = selWinPluLink.getPluno().replace("*", "");
                try {
                    buttonCategorys.add(Integer.parseInt(pluno));
                } catch (NumberFormatException e) {
                    /* Ignore */
                }
            }

            categorys = (ArrayList<SelWin>) dbSelWin.getSelectedWindows(buttonCategorys);
        } else {

            // A type other than the three constants matches no case and leaves the empty list
            // created above.
            switch (categoryType) {
                case CATEGORY_TYPE_DRINKS:
                    categorys = (ArrayList<SelWin>) dbSelWin.getAllDrinks();
                    break;
                case CATEGORY_TYPE_FOODS:
                    categorys = (ArrayList<SelWin>) dbSelWin.getAllFoods();
                    break;
                case CATEGORY_TYPE_VARIOUS:
                    categorys = (ArrayList<SelWin>) dbSelWin.getAllVarious();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_category, menu);

        // setIcon returns the same item, so item is the close-table entry with its tinted icon.
        MenuItem item = menu.findItem(R.id.close_table).setIcon(tintMenuButton(menu.findItem(R.id.close_table).getIcon()));

        // Closing a table is not offered while direct sale is active.
        if (sharedPreferencesManager.loadIsDirectSaleActive()) {
            item.setVisible(false);
        }
    }

    /**
     * Wraps the drawable so that a tint can be applied, then tints it in the bright font colour;
     * with no activity the drawable is returned untinted.
     */
    private Drawable tintMenuButton(Drawable drawable) {
        if (getActivity() != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.font_bright));
        }
        return drawable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                return true;
            case R.id.close_table:
                prepareCloseGC();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Acts only inside a nested category, where it brings the grid back to the top-level list of
     * the current type.
     */
    public void reloadCategories() {
        if (nested) {
            loadCategories();
            categoryListAdapter.setCategorys(categorys);
            categoryListAdapter.reload();
        }
    }

    /**
     * When the top level holds exactly one category, selecting the tab skips the grid and opens
     * that category directly.
     */
    public void onTabSelected() {
        if (!nested && categorys.size() == 1) {
            Intent openCategoryDetail = new Intent(getActivity(), CategoryDetailActivity.class);
            openCategoryDetail.putExtra("SelWinNo", categorys.get(0).getNumber());
            startActivity(openCategoryDetail);
        }
    }

    /**
     * msgClass and closeCGType are set before startConnection because the demo handler and the
     * connection callback use them to decide what to send.
     */
    public void prepareCloseGC()
    {

        Log.v("CategoryDetailFragment", "prepareCloceGC");
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        this.closeCGType = CLOSE_GC_TYPE_NORMAL;
        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));

        startConnection();
    }

    /**
     * Posting to the UI thread lets this be called from any thread. The dialog cannot be
     * cancelled, so it stays until the reply, error or demo path dismisses it.
     */
    public void startProgressDialogWithText(final String text)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                    progressDialog.setMessage(text);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * In live mode this fragment registers as a listener before init, so it receives the status
     * callback that sends the request; demo mode skips the network.
     */
    void startConnection() {
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
        } else demoModeHandler();
    }

    /**
     * Simulates a successful close locally in the same order as the reply path: it sets the flag,
     * dismisses the dialog and finishes the activity.
     */
    public void demoModeHandler() {
        DemoHelper demoHelper = new DemoHelper(getActivity());

        if (msgClass.equals(MCCloseGC.msgClassName)) {
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
            demoHelper.closeGC();
            progressDialog.dismiss();
            getActivity().finish();
        }
    }


    @Override
    public void onTCPErrorRecived(final String errText, int errCode) {
        progressDialog.dismiss();
        handleErrorMessage(errText, errCode);
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> arrText) {

        // Only the first element is parsed as the JSON reply. An error code above 0 shows an alert
        // and keeps the activity open; otherwise the flag is set and the activity finishes. A null
        // or empty list only dismisses the dialog.
        if (arrText != null && arrText.size() > 0) {

            if (msgClass.equals(MCCloseGC.msgClassName)) {
                MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(getActivity()).setJsonString(arrText.get(0));
                if (mcCloseGCReply.getErrCode() > 0) {
                    handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnected) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCCloseGC.msgClassName)) {
                        if (closeCGType == CLOSE_GC_TYPE_NORMAL) {
                            closeGC();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears cancel and subtotal again, then writes the close message as JSON bytes; tcpClient is
     * assigned only by startConnection in live mode.
     */
    public void closeGC()
    {
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        MCCloseGC closeGC = new MCCloseGC(getActivity());
        tcpClient.writeToServer(closeGC.getJsonBytes());
    }

    public void handleErrorMessage(final String errText, final int errCode) {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    builder.setMessage(errText);

                    // Code 0 gives the bare error title; any other code is appended, so code 5
                    // gives the title followed by " 5".
                    if (errCode == 0)
                    {
                        builder.setTitle(R.string.ALERT_ERROR);
                    } else
                    {
                        builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                    }

                    builder.setCancelable(true);
                    builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id)
                                {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The button is read after show(), because the dialog creates its buttons only
                    // when shown.
                    Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    // For code 127 the message text is centred.
                    if (errCode == 127)
                    {
                        TextView textView = alertDialog.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                    }

                    nbutton.setTextColor(getActivity().getResources().getColor(R.color.primary));
                }
            });
        }
    }
}
