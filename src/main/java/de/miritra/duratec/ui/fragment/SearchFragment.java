/*
 * Shows a searchable list of selection windows and PLU items and opens the article screen for a
 * tapped result. The item list is loaded once when the view is created and is the source for every
 * filter pass. Each text change filters it by case-insensitive substring match on the item name
 * and hands the result to the adapter. The activity's category tabs are also set up here, and
 * picking a tab stores its index and closes the activity. Views are bound in onCreateView and
 * released in onDestroyView, so the listeners set in onActivityCreated depend on that binding
 * having run first.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.ui.activity.CategoryDetailActivity;
import de.miritra.duratec.ui.adapter.SearchListAdapter;
import de.miritra.duratec.ui.adapteritems.SearchItem;
import de.miritra.duratec.ui.view.SlidingTabLayout;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.CategoryTabLayoutHelper;
import de.miritra.duratec.util.helper.SearchHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * The four view fields are bound in onCreateView and set back to null by the unbinder in
     * onDestroyView.
     */
    @BindView(R.id.search)
    EditText search;
    @BindView(R.id.clear)
    ImageView clear;
    @BindView(R.id.search_icon)
    ImageView searchIcon;
    @BindView(R.id.searchList)
    RecyclerView searchList;

    private SearchListAdapter searchListAdapter;
    /**
     * Full list loaded in onCreateView; filter reads it without changing it, so an empty query
     * shows every item again.
     */
    private List<SearchItem> searchItemList;
    /**
     * Returned by ButterKnife.bind and unbound in onDestroyView; a second unbind would throw.
     */
    private Unbinder unbinder;

    public static SearchFragment newInstance() {

        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment is being recreated, which is reported to tracking.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.SEARCHBAR_PLACEHOLDER);

        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        CategoryTabLayoutHelper categoryTabLayoutHelper = new CategoryTabLayoutHelper(getActivity());

        tintDrawable(searchIcon);
        tintDrawable(clear);

        // The tab layout lives in the activity's layout, not this fragment's, so it is found
        // through getActivity().
        final SlidingTabLayout slidingTabLayout = getActivity().findViewById(R.id.sliding_tabs);

        slidingTabLayout.setDistributeEvenly(true);

        categoryTabLayoutHelper.setTabLayoutTabs(slidingTabLayout);

        SlidingTabLayout.TabColorizer tabColorizer = new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.primary);
            }
        };

        slidingTabLayout.setCustomTabColorizer(tabColorizer);

        // Choosing a tab saves its index and finishes the activity; the View overload of onClick
        // does nothing.
        slidingTabLayout.setOnTabSelectedListener(new SlidingTabLayout.TabClickListener() {
            @Override
            public void onClick(int index) {
                sharedPreferencesManager.saveSelectedTab(index);

                getActivity().finish();
            }

            @Override
            public void onClick(View view) {
            }
        });

        checkIfClearIsDisplayed();
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the text watcher below, which refilters and hides
                // the clear icon.
                search.setText("");
                filter(searchItemList, "");
            }
        });

        // Both onTextChanged and afterTextChanged refilter the full list and reset the adapter,
        // and each scrolls back to position 0 so the first match is in view.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                checkIfClearIsDisplayed();

                List<SearchItem> filteredList = filter(searchItemList, s.toString());
                searchListAdapter.setModels(filteredList);

                searchList.scrollToPosition(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

                checkIfClearIsDisplayed();

                List<SearchItem> filteredList = filter(searchItemList, s.toString());
                searchListAdapter.setModels(filteredList);

                searchList.scrollToPosition(0);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key hides the keyboard and drops focus and returns true to consume
                // the action; other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Tints the image's current drawable with the dark font color.
     */
    private void tintDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        DrawableCompat.setTint(drawable, getActivity().getResources().getColor(R.color.font_dark));
    }

    private void checkIfClearIsDisplayed() {
        // Hides the clear icon when the text is empty or only whitespace; e.g. "  " trims to
        // empty, so it becomes INVISIBLE, which keeps its layout space so the field does not
        // shift.
        if (search.getText().toString().trim().isEmpty() || search.getText().toString().length() == 0) {
            clear.setVisibility(View.INVISIBLE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Binding has to come first, since the lines below and onActivityCreated use the bound
        // views.
        unbinder = ButterKnife.bind(this, rootView);

        SearchHelper searchHelper = new SearchHelper(getActivity());
        // Loaded once per view creation; later database changes are not seen until the view is
        // recreated.
        searchItemList = searchHelper.getAllSearchItems();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        searchList.setLayoutManager(llm);

        searchListAdapter = new SearchListAdapter(getActivity(), searchItemList, new SearchListAdapter.OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(SearchItem searchItem) {
                // A selection window opens with its own number and PLU number 0, which
                // changeToArticles ignores; a PLU opens the selection window linked to it and
                // passes its own number as well.
                if (searchItem.isSelWin()) {
                    changeToArticles(searchItem.getSelWin().getNumber(), searchItem.isSelWin(), 0);
                } else {
                    DbSelWinPluLink selWinPluLink = new DbSelWinPluLink(getActivity());
                    changeToArticles(selWinPluLink.getSelwinNumberByPluNo(searchItem.getPlu().getNo()), searchItem.isSelWin(), searchItem.getPlu().getNo());
                }
            }
        });

        searchList.setAdapter(searchListAdapter);

        return rootView;
    }

    /**
     * SelWinNo is always sent; PluNo is added, as a long extra, only for PLU results.
     */
    public void changeToArticles(int selWinNo, boolean isSelWin, long pluNo) {
        Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
        intent.putExtra("SelWinNo", selWinNo);

        if (!isSelWin) {
            intent.putExtra("PluNo", pluNo);
        }

        startActivity(intent);
    }

    /**
     * Query and names are lower-cased so matching ignores case; e.g. query "Cola" keeps a PLU
     * named "Coca Cola" because "coca cola" contains "cola". An empty query keeps every item,
     * since every string contains the empty string.
     */
    private List<SearchItem> filter(List<SearchItem> models, String query) {
        query = query.toLowerCase();

        final List<SearchItem> filteredModelList = new ArrayList<>();
        for (SearchItem searchItem : models) {
            final String text;
            // PLU items are matched by PLU name, selection windows by their own name.
            if (!searchItem.isSelWin()) {
                text = searchItem.getPlu().getName().toLowerCase();
            } else {
                text = searchItem.getSelWin().getName().toLowerCase();
            }

            if (text.contains(query)) {
                filteredModelList.add(searchItem);
            }
        }

        return filteredModelList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the fragment must not touch them after this point.
        unbinder.unbind();
    }

}
