package de.miritra.duratec.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row inside {@link SlidingSelectLayout} and {@link SlidingTabLayout}. Under the selected
 * child (while that child is in the selected state) it draws a bottom indicator in the colour of
 * the {@link SlidingTabLayout.TabColorizer}; without a colorizer nothing is drawn.
 */
class SlidingSelectStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;

    /**
     * Child index, not tab index; -1 = nothing selected.
     */
    private int mSelectedPosition = -1;

    SlidingSelectStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        float density = getResources().getDisplayMetrics().density;
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mSelectedIndicatorPaint = new Paint();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Call this after the children are added: the first child already in the selected state
     * becomes the selected item.
     */
    void init() {
        mSelectedPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                mSelectedPosition = i;
                break;
            }
        }
        invalidate();
    }

    /**
     * Moves the indicator to the child at position.
     */
    void selectItem(int position) {
        mSelectedPosition = position;
        invalidate();
    }

    /**
     * Drawn after the children, so an opaque tab background does not hide the indicator.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        View selectedChild = getChildAt(mSelectedPosition);
        if (mCustomTabColorizer != null && selectedChild != null && selectedChild.isSelected()) {
            mSelectedIndicatorPaint.setColor(mCustomTabColorizer.getIndicatorColor(mSelectedPosition));
            int height = getHeight();
            canvas.drawRect(selectedChild.getLeft(), height - mSelectedIndicatorThickness,
                    selectedChild.getRight(), height, mSelectedIndicatorPaint);
        }
    }
}
