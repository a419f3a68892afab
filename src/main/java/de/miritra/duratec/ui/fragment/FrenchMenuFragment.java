/*
 * Walks the user through booking a multi-course fixed menu. For each course group in turn, it
 * lists the PLUs linked to each menu in fmList and stores the chosen one as a ReceiptFmGroup row.
 * Two shared counters hold the position: menuIndex over the sorted menus and groupIndex over
 * groups. reload() rebuilds the list, headline, booked-item summary and course-button selection
 * from these counters. A tap inserts a row and then either advances at once or, when additives
 * exist, waits for onActivityResult, which advances or deletes the row. Empty or already booked
 * groups are skipped, and the activity finishes after the last group.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbFmPluLink;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Price;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.ui.activity.AdditiveActivity;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.adapter.FrenchMenuListAdapter;
import de.miritra.duratec.ui.view.SlidingTabLayout;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.CategoryTabLayoutHelper;
import de.miritra.duratec.util.helper.CourseHelper;
import de.miritra.duratec.util.helper.FrenchMenuHelper;
import de.miritra.duratec.util.helper.PluLinkHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrenchMenuFragment extends Fragment implements MainActivity.Callbacks {

    private Unbinder unbinder;

    @BindView(R.id.frenchmenu_list)
    RecyclerView frenchmenuList;
    @BindView(R.id.fm_course_headline)
    TextView fmCourseHeadline;
    @BindView(R.id.fm_description1)
    TextView fmDescription1;
    @BindView(R.id.fm_description2)
    TextView fmDescription2;
    @BindView(R.id.fm_description3)
    TextView fmDescription3;
    @BindView(R.id.fm_description4)
    TextView fmDescription4;
    @BindView(R.id.fm_menu_item1)
    TextView fmMenuItem1;
    @BindView(R.id.fm_menu_item2)
    TextView fmMenuItem2;
    @BindView(R.id.fm_menu_item3)
    TextView fmMenuItem3;
    @BindView(R.id.fm_menu_item4)
    TextView fmMenuItem4;
    @BindView(R.id.btn_course_1)
    Button courseButton1;
    @BindView(R.id.btn_course_2)
    Button courseButton2;
    @BindView(R.id.btn_course_3)
    Button courseButton3;
    @BindView(R.id.course_button_group)
    LinearLayout courseButtonGroup;

    /**
     * Menus from FrenchMenuHelper.getSortedFrenchMenus(); whenever this list is non-empty,
     * menuIndex indexes into it.
     */
    private List<Receipt> fmList;
    /**
     * Position within fmList, from 0 to fmList.size() - 1; handleFMNavigation resets it to 0 each
     * time groupIndex advances.
     */
    private int menuIndex;
    /**
     * Current course group. It starts at getStartGroupIndex() and only increases. Navigation
     * finishes the activity instead of moving past 4. It also drives selectCourseButton: 1 to 3
     * map to the buttons, and 4 deselects them all.
     */
    private int groupIndex;
    /**
     * Id of the ReceiptFmGroup inserted by the most recent tap, read after the insert;
     * removeBookedPlu deletes exactly this row.
     */
    private int currentReceiptId;

    //frenchmenu list(contains all plu for a course)
    private List<Plu> pluList;
    //current frenchmenu
    private Receipt currentMenu;
    //current receiptFmGroup
    private ReceiptFmGroup receiptFmGroup;
    private FrenchMenuListAdapter frenchMenuListAdapter;
    private SharedPreferencesManager sharedPreferencesManager;

    public static FrenchMenuFragment newInstance() {
        return new FrenchMenuFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set tab listener
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        CategoryTabLayoutHelper tabLayoutHelper = new CategoryTabLayoutHelper(getActivity());
        SlidingTabLayout slidingTabLayout = getActivity().findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        tabLayoutHelper.setTabLayoutTabs(slidingTabLayout);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.primary);
            }
        });
        // Choosing any category tab saves its position and closes the whole activity rather than
        // switching content here.
        slidingTabLayout.setOnTabSelectedListener(new SlidingTabLayout.TabClickListener() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public void onClick(int position) {
                sharedPreferencesManager.saveSelectedTab(position);
                getActivity().finish();
            }
        });

        FrenchMenuHelper frenchMenuHelper = new FrenchMenuHelper(getActivity());
        // The course descriptions do not depend on menuIndex or groupIndex, so they are filled
        // once before any navigation.
        setCourseDescription(frenchMenuHelper.getAllGroupNames());
        setCourseButtons();
        //get french menu list
        fmList = frenchMenuHelper.getSortedFrenchMenus();
        // Order matters here: loadFmData must set currentMenu and pluList before setCourseOverview
        // reads currentMenu and before the adapter below is built from pluList.
        menuIndex = 0;
        groupIndex = frenchMenuHelper.getStartGroupIndex();
        loadFmData();
        setCourseOverview();
        selectCourseButton();

        // setup plu list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        frenchmenuList.setLayoutManager(linearLayoutManager);
        // The adapter starts with the pluList loaded above; every later reload() replaces its
        // models through setModels.
        frenchMenuListAdapter = new FrenchMenuListAdapter(getActivity(), pluList, new FrenchMenuListAdapter.OnPluClickListener() {
            @Override
            public void onPlumClick(final Plu plu) {
                final String price = getPriceString(plu);

                // The row ties the chosen PLU's number and menu to the current groupIndex and to
                // the current menu's receipt id, with the price from getPriceString; "f" and the
                // trailing 0 are passed as they stand.
                receiptFmGroup = new ReceiptFmGroup("f", plu.getNo(), plu.getMenu(), groupIndex, currentMenu.getId(), price, currentMenu.getCategory(), 0);
                new DbReceiptFmGroup(getActivity()).insert(receiptFmGroup);
                // The id is read after the insert so that a later cancel from the additives step
                // can delete this exact row.
                currentReceiptId = receiptFmGroup.getId();


                // Without additives the booking is completed here; otherwise setFmPlu and
                // navigation wait for onActivityResult.
                boolean hasAdditives = new BookingHelper(getActivity()).goToAdditives(plu, receiptFmGroup);
                if (!hasAdditives) {
                    setFmPlu(plu);
                    handleFMNavigation();
                }
            }
        });
        frenchmenuList.setAdapter(frenchMenuListAdapter);

        //go to next group if no plu exists or the group is already booked
        if (skipEmptyList() || skipIfAllreadyHasGroup()) {
            handleFMNavigation();
        }
    }

    /**
     * Finalizes the row that the latest tap stored in receiptFmGroup. It saves that row's id as
     * the last booked group, adds linked PLU receipts and applies the course modifier. It runs
     * only after any additives step, so receiptFmGroup must still hold that row.
     */
    private void setFmPlu(Plu plu) {
        sharedPreferencesManager.saveLastBookedFrenchMenuGroupReceiptId(receiptFmGroup.getId());

        //add pluLink receipts
        PluLinkHelper.addPluLinkReceipts(receiptFmGroup, plu, getActivity());

        //set course modifier for frenchmenu items
        FrenchMenuHelper frenchMenuHelper = new FrenchMenuHelper(getActivity());
        frenchMenuHelper.setCourseModifierToFMGroup(receiptFmGroup);
    }

    /**
     * Returns the PLU's surcharge in the menu as a string. The saved price level is a 1-based
     * index into the PLU's price list: level 2 with three prices returns prices.get(1). A level of
     * 0 or less gives "0.0", and so does a PLU whose getAddPriceToMenu() is not 1. A level above
     * the list size and a null or empty price also give "0.0".
     */
    private String getPriceString(Plu plu) {
        final int level = sharedPreferencesManager.loadFrenchMenuPriceLevel();

        String price = "0.0";
        if (level > 0 && plu.getAddPriceToMenu() == 1) {
            List<Price> prices = new DbPrice(getActivity()).getAllByNo(plu.getNo());
            if (prices != null && level <= prices.size()) {
                price = prices.get(level - 1).getPrice();
            }
        }

        if (price == null || price.isEmpty())
            price = "0.0";
        return price;
    }

    private void goToAdditives(Plu plu, ReceiptFmGroup receiptFmGroup) {
        boolean hasAdditives = new DbPluSelWinLink(getActivity()).checkIfPluHasAdditives(plu);
        if (hasAdditives) {
            Intent intent = new Intent(getActivity(), AdditiveActivity.class);
            intent.putExtra("pluno", plu.getNo());
            intent.putExtra("receiptid", receiptFmGroup.getId());
            intent.putExtra("frenchmenu", true);
            getActivity().startActivity(intent);
        }
    }


    /**
     * With resultCode 1001 only a cancel is handled. For any other code with data, the result
     * either cancels or completes the booking of the PLU sent back as "currentPluNo". With null
     * data nothing changes and the current course stays shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1001 && data != null) {
            String result = data.getStringExtra("RESULT");
            HashMap mappings = (HashMap) data.getSerializableExtra("pluHashMap");
            data.getLongExtra("currentPluNo", 0L);
            if (result.equals("Canceled")) {
                removeBookedPlu();
                // reload() keeps menuIndex and groupIndex, so the same course list is shown again
                // for a new choice.
                reload();
            }
        } else if (data != null) {
            String result = data.getStringExtra("RESULT");
            if (result.equals("Canceled")) {
                removeBookedPlu();
                reload();
            } else {
                // The PLU is fetched again by the number sent back and booked the same way as a
                // tap without additives.
                long currentPluNo = data.getLongExtra("currentPluNo", 0L);
                DbPlu dbPlu = new DbPlu(getContext());
                Plu plu = dbPlu.getOne(currentPluNo);
                setFmPlu(plu);
                handleFMNavigation();
            }
        }
    }

    /**
     * Removes only the row from the most recent tap, as tracked in currentReceiptId.
     */
    private void removeBookedPlu() {
        //delete currentReceiptFmGroup
        new DbReceiptFmGroup(getActivity()).deleteOne(currentReceiptId);
    }

    /**
     * Moves to the next menu in the current group, or after the last menu to menu 0 of the next
     * group. When groupIndex is already 4 at the last menu, the activity finishes. It recurses
     * while the new position is empty or already booked. Example with two menus and groupIndex 1:
     * from menuIndex 0 it goes to menuIndex 1, and the next call sets menuIndex 0 and groupIndex
     * 2.
     */
    public void handleFMNavigation() {
        // With an empty fmList the bound is -1, so the code goes straight to the group step.
        if (menuIndex < fmList.size() - 1) {
            menuIndex += 1;
            reload();
            if (skipEmptyList() || skipIfAllreadyHasGroup())
                handleFMNavigation();
        } else {
            menuIndex = 0;
            if (groupIndex < 4) {
                groupIndex += 1;
                reload();
                if (skipEmptyList() || skipIfAllreadyHasGroup())
                    handleFMNavigation();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * True when loadFmData found no PLUs linked to the current menu for groupIndex.
     */
    public boolean skipEmptyList() {
        return pluList.size() == 0;
    }

    /**
     * Compares groupIndex with the grpno of the last row stored for the current menu's receipt id.
     * Example: if the last row has grpno 2, groups 1 and 2 are skipped but group 3 is not. With no
     * rows lastGroup stays 0, so the result is true only when groupIndex is 0 or less.
     */
    public boolean skipIfAllreadyHasGroup() {
        DbReceiptFmGroup receiptFmGroupDb = new DbReceiptFmGroup(getActivity());
        List<ReceiptFmGroup> receiptFmGroups = receiptFmGroupDb.getAllFromReceiptId(currentMenu.getId());
        int lastGroup = 0;
        if (receiptFmGroups != null && receiptFmGroups.size() != 0) {
            lastGroup = receiptFmGroups.get(receiptFmGroups.size() - 1).getGrpno();
        }
        return lastGroup >= groupIndex;
    }

    /**
     * Button selection comes first and data loading before the overview, because setCourseOverview
     * reads the currentMenu that loadFmData sets.
     */
    public void reload() {
        selectCourseButton();
        loadFmData();
        setCourseOverview();
        frenchMenuListAdapter.setModels(pluList);
    }

    /**
     * Looks up the current menu's PLU by number to get its menu value, then loads the PLUs linked
     * to that menu in groupIndex. An empty fmList gives an empty list, which skipEmptyList then
     * reports.
     */
    public void loadFmData() {
        if (fmList.size() > 0) {
            currentMenu = fmList.get(menuIndex);
            DbPlu dbPlu = new DbPlu(getActivity());
            Plu plu = dbPlu.getOne(String.valueOf(currentMenu.getNo()));
            DbFmPluLink dbFmPluLink = new DbFmPluLink(getActivity());
            pluList = dbFmPluLink.getAllPluForMenu(plu.getMenu(), groupIndex);
        } else {
            //no frenchmenu available (just for safety)
            pluList = new ArrayList<>();
        }
    }

    /**
     * Needs at least four names; with fewer, all four labels keep their layout text, and names
     * after the fourth are ignored.
     */
    public void setCourseDescription(List<String> descriptionList) {
        if (descriptionList.size() > 3) {
            fmDescription1.setText(descriptionList.get(0));
            fmDescription2.setText(descriptionList.get(1));
            fmDescription3.setText(descriptionList.get(2));
            fmDescription4.setText(descriptionList.get(3));
        }
    }

    /**
     * The headline shows the 1-based position and the PLU name: menuIndex 0 with a PLU named
     * Starter gives "1. Starter".
     */
    public void setCourseOverview() {
        DbPlu dbPlu = new DbPlu(getActivity());
        Plu plu = dbPlu.getOne(String.valueOf(currentMenu.getNo()));
        fmCourseHeadline.setText((menuIndex + 1) + ". " + plu.getName() + "");
        DbReceiptFmGroup receiptFmGroupDb = new DbReceiptFmGroup(getActivity());
        List<ReceiptFmGroup> receiptFmGroups = receiptFmGroupDb.getAllFromReceiptId(currentMenu.getId());
        //clear all
        fmMenuItem1.setText("-");
        fmMenuItem2.setText("-");
        fmMenuItem3.setText("-");
        fmMenuItem4.setText("-");
        //set gathered items
        for (int i = 0; i < receiptFmGroups.size(); i++) {
            ReceiptFmGroup receiptFmGroup = receiptFmGroups.get(i);
            Plu frenchPlu = dbPlu.getOne(String.valueOf(receiptFmGroup.getNo()));
            // grpno 1 to 4 map to the four item labels and other values are ignored; a later row
            // with the same grpno overwrites the earlier name.
            switch (receiptFmGroup.getGrpno() - 1) {
                case 0:
                    fmMenuItem1.setText(frenchPlu.getName());
                    break;
                case 1:
                    fmMenuItem2.setText(frenchPlu.getName());
                    break;
                case 2:
                    fmMenuItem3.setText(frenchPlu.getName());
                    break;
                case 3:
                    fmMenuItem4.setText(frenchPlu.getName());
                    break;
            }
        }
    }

    /**
     * CourseHelper sets up the three buttons; if it leaves the first one GONE, the whole button
     * group is hidden.
     */
    public void setCourseButtons() {
        List<Button> buttons = new ArrayList<>();
        buttons.add(courseButton1);
        buttons.add(courseButton2);
        buttons.add(courseButton3);

        CourseHelper cHelper = new CourseHelper(getActivity());
        cHelper.setCourseButtons(buttons);

        if(courseButton1.getVisibility() == View.GONE) {
            courseButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * For groups 1 to 3 the matching button is clicked if it is visible and not yet selected; if
     * it is not visible, every button is deselected instead. Group 4 deselects all buttons, and
     * any other value leaves them unchanged.
     */
    public void selectCourseButton() {
        switch (groupIndex) {
            case 1:
                if(!courseButton1.isSelected()) {
                    if(courseButton1.getVisibility() == View.VISIBLE) {
                        courseButton1.performClick();
                    } else {
                        deselectCourseButtons();
                    }
                }
                break;
            case 2:
                if(!courseButton2.isSelected()) {
                    if(courseButton2.getVisibility() == View.VISIBLE) {
                        courseButton2.performClick();
                    } else {
                        deselectCourseButtons();
                    }
                }
                break;
            case 3:
                if(!courseButton3.isSelected()) {
                    if(courseButton3.getVisibility() == View.VISIBLE) {
                        courseButton3.performClick();
                    } else {
                        deselectCourseButtons();
                    }
                }
                break;
            case 4:
                deselectCourseButtons();
                break;
        }
    }

    /**
     * Uses performClick on each selected, visible button so that the buttons' own click handling
     * runs as for a user tap; hidden buttons are left untouched.
     */
    private void deselectCourseButtons() {
        if(courseButton1.isSelected() && courseButton1.getVisibility() == View.VISIBLE) {
            courseButton1.performClick();
        }
        if(courseButton2.isSelected() && courseButton2.getVisibility() == View.VISIBLE) {
            courseButton2.performClick();
        }
        if(courseButton3.isSelected() && courseButton3.getVisibility() == View.VISIBLE) {
            courseButton3.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null state means the fragment is being recreated, which is reported to
        // AppTracking.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View view = inflater.inflate(R.layout.fragment_french_menu, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Back closes the activity; rows already inserted in this session are not removed here.
     */
    @Override
    public void onBackPressedCallback() {
        getActivity().finish();
    }
}
