/*
 * ViewPager whose touch paging can be switched off by either of two independent flags,
 * pagingEnabled and swipeLocked. Touch handling, touch interception and the horizontal-scroll
 * query all require paging to be enabled and the swipe to be unlocked. When either flag blocks,
 * they return false before reaching ViewPager. Page changes made from code are not affected.
 */
package de.miritra.duratec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DeactivatableViewPager extends ViewPager {

    private boolean swipeLocked;
    private boolean pagingEnabled;

    public DeactivatableViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
        this.swipeLocked = false;
    }

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
        this.swipeLocked = false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public boolean getPagingEnabled() {
        return this.pagingEnabled;
    }

    public boolean getSwipeLocked() {
        return this.swipeLocked;
    }

    public void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the event unconsumed and the pager's drag
        // state untouched.
        return this.pagingEnabled && !this.swipeLocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && !this.swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return this.pagingEnabled && !this.swipeLocked && super.canScrollHorizontally(direction);
    }
}
