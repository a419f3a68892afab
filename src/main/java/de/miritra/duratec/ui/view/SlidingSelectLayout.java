/*
 * Horizontally scrolling row of caller-supplied tab views separated by delimiter views; tapping a
 * tab toggles its selected state and reports its position. Callers add tabs with addCustomTab,
 * optionally set content descriptions and even distribution, and then call init to fill the strip.
 * Only after that should they attach a listener, because clicks are matched against the strip's
 * children. Tabs sit at even child indexes and delimiters at odd ones, so tab position p is child
 * 2p.
 */
package de.miritra.duratec.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.miritra.duratec.R;

import java.util.ArrayList;

public class SlidingSelectLayout extends HorizontalScrollView {

    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int TITLE_OFFSET_DIPS = 24;
    private final SlidingSelectStrip mSelectStrip;
    /**
     * 24 dp converted to pixels, e.g. 48 px at density 2.0; it is subtracted from scroll targets
     * so a tab does not sit flush against the left edge.
     */
    private int mTitleOffset;


    /**
     * Keyed by tab position and applied only while populating, so entries set after init take
     * effect at the next init.
     */
    private SparseArray<String> mContentDescriptions = new SparseArray<>();

    /**
     * Null until the first addCustomTab; getTabs returns this same list, not a copy.
     */
    private ArrayList<View> mCustomTabs;

    /**
     * Read only while populating, so it must be set before init.
     */
    private boolean mDistributeEvenly;

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        float density = getResources().getDisplayMetrics().density;
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * density);
        mSelectStrip = new SlidingSelectStrip(context);
        addView(mSelectStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public ArrayList<View> getTabs(){
        return this.mCustomTabs;
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        mSelectStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds a centered, bold, all-caps 12 sp label with 16 dp padding on every side (48 px at
     * density 3.0) and the theme's selectableItemBackground for touch feedback.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public void addCustomTab(View title) {
        // The first added tab, and the first one after init(), clears the tabs and the strip, so a
        // second initialisation replaces the tabs instead of adding them again.
        if(mCustomTabs == null || mSelectStrip.getChildCount() > 0) {
            mCustomTabs = new ArrayList<>();
            mSelectStrip.removeAllViews();
        }
        mCustomTabs.add(title);
    }

    private int mCustomTabsIndex = 0;

    private void populateCustomTabStrip() {
        View tabView;
        for (int i = 0; i < mCustomTabs.size(); i++) {
            tabView = mCustomTabs.get(i);
            // A view can have only one parent, so a tab still attached elsewhere is detached
            // first; otherwise addView would throw.
            if (tabView.getParent() != null) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }

            String desc = mContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabView.setTag("TAG" + i);
            mSelectStrip.addView(tabView);
            // A delimiter follows every tab but the last, so n tabs yield 2n-1 children; e.g. 3
            // tabs give tab, delimiter, tab, delimiter, tab.
            if(i < (mCustomTabs.size()-1)){
                View delimeter = new View(getContext());
                delimeter.setBackgroundColor(getResources().getColor(R.color.primary));
                mSelectStrip.addView(delimeter);
                // The layout params are read after addView because the strip assigns them when the
                // view is added; they are then edited in place.
                LinearLayout.LayoutParams deliaparams = (LinearLayout.LayoutParams) delimeter.getLayoutParams();
                deliaparams.width = 0;
                deliaparams.height = LayoutParams.MATCH_PARENT;
            }

            // Width 0 with weight 1 makes the tabs share the strip's width equally; delimiters get
            // no weight.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
        }
    }

    public void init() {
        if (mCustomTabs != null) {
            populateCustomTabStrip();
        }
        mSelectStrip.init();
    }


    public void setSelection(int index, boolean isChecked){
        if(mSelectStrip != null) {
            // tabs sit at even positions, delimiters in between
            View tab = mSelectStrip.getChildAt(index * 2);
            // getChildAt returns null for an out-of-range index, so a bad tab position is ignored;
            // e.g. with 3 tabs, position 3 maps to child 6 and nothing happens.
            if (tab != null)
                tab.setSelected(isChecked);
        }
    }

    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
    }

    @Override
    public void onWindowFocusChanged(boolean focusChanged){
        super.onWindowFocusChanged(focusChanged);

        if(mCustomTabs != null && mCustomTabs.size() > 0)
            scrollToTab(mCustomTabsIndex, 0);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mSelectStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mSelectStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first child at offset 0 is left unshifted; e.g. a child at left 300 px with
            // index 2 and a 48 px title offset scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Each tab gets a fresh click handler that replaces any earlier one; tabs added after this
     * call get none until it is called again.
     */
    public void setOnItemSelectedListener(ItemClickListener l) {
        if(mCustomTabs != null) {
            for (int i = 0; i < mCustomTabs.size(); i++) {

                final ItemClickListener itemClickListener = l;

                mCustomTabs.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Looks for the clicked view among the strip's children; before init the
                        // strip has none, so the click matches nothing and is dropped.
                        for (int i = 0; i < mSelectStrip.getChildCount(); i++) {
                            if (view == mSelectStrip.getChildAt(i)) {
                                // Odd indexes are delimiters, so only tabs react; the reported
                                // position is the child index halved, e.g. child 4 is position 2.
                                if(i % 2 == 0) {
                                    mSelectStrip.selectItem(i);
                                    if(view.isSelected()) {
                                        view.setSelected(false);
                                    } else {
                                        view.setSelected(true);
                                    }
                                    itemClickListener.onClick(SlidingSelectLayout.this, view, i/2);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Allows complete control over the colors drawn in the tab layout.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

    }

    /**
     * This layout calls only the three-argument onClick, and it counts position in tabs, not in
     * strip children.
     */
    public interface ItemClickListener extends View.OnClickListener {
        void onClick(SlidingSelectLayout parent, View view, int position);
    }

}
