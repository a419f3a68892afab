package de.miritra.duratec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * This is a scrolling row of custom tabs (category, search and course screens). Tab i is strip
 * child i; the selected tab gets the indicator of the {@link TabColorizer}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    private final SlidingSelectStrip mTabStrip;
    private int mTitleOffset;

    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingSelectStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Call this before tabs are added; it applies to tabs added afterwards.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Appends the tab at the end of the strip.
     */
    public void addCustomTab(View tab) {
        // A view that still has a parent cannot be added again, so it is detached first.
        if (tab.getParent() != null) {
            ((ViewGroup) tab.getParent()).removeView(tab);
        }
        mTabStrip.addView(tab);

        // A width of 0 with weight 1 splits the strip's width equally among the tabs.
        if (mDistributeEvenly) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
        }
    }

    /**
     * Marks the tab at position as the only selected one and scrolls to it. A position with no
     * tab selects nothing.
     */
    public void selectTab(final int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.selectItem(position);

        // Posted, so the tab has its position once the strip is laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(position);
            }
        });
    }

    private void scrollToTab(int tabIndex) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft();
            if (tabIndex > 0) {
                // keep a part of the previous tab visible
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Call this after the tabs are added, because later tabs get no listener. A click selects the
     * tab and reports its index through onClick(int).
     */
    public void setOnTabSelectedListener(final TabClickListener l) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            final int position = i;
            mTabStrip.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(position);
                    l.onClick(position);
                }
            });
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
     * Only onClick(int) is called by this layout.
     */
    public interface TabClickListener extends View.OnClickListener {
        void onClick(int position);
    }

}
