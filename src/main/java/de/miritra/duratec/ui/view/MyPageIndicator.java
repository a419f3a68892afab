package de.miritra.duratec.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import de.miritra.duratec.R;

/**
 * Dots inside a given container, one per page; the dot of the selected page is highlighted.
 */
public class MyPageIndicator {

    private static final int DOT_SIZE_DIPS = 8;
    private static final int DOT_MARGIN_DIPS = 4;

    private Context context;
    private LinearLayout container;
    private int selectedPage = -1;

    public MyPageIndicator(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Refills the container with pageCount dots, all unselected; the same count keeps the dots.
     */
    public void setPageCount(int pageCount) {
        if (container.getChildCount() == pageCount) {
            return;
        }
        container.removeAllViews();
        selectedPage = -1;

        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (DOT_SIZE_DIPS * density);
        int margin = (int) (DOT_MARGIN_DIPS * density);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(context.getResources().getColor(R.color.view_grey));
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            container.addView(dot, lp);
        }
    }

    /**
     * Highlights the dot of page and resets the one highlighted before. A page without a dot
     * highlights nothing.
     */
    public void setSelectedPage(int page) {
        setDotColor(selectedPage, R.color.view_grey);
        setDotColor(page, R.color.tutorial_selected);
        selectedPage = page;
    }

    private void setDotColor(int page, int colorId) {
        View dot = container.getChildAt(page);
        if (dot != null) {
            ((GradientDrawable) dot.getBackground()).setColor(context.getResources().getColor(colorId));
        }
    }
}
