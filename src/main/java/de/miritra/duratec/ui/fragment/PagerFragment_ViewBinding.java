/*
 * Binds the pager and tab indicator views of PagerFragment from the inflated layout by id and
 * clears them again on unbind.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.view.DeactivatableViewPager;

public class PagerFragment_ViewBinding implements Unbinder {
    private PagerFragment target;

    public PagerFragment_ViewBinding(PagerFragment target, View source) {
        this.target = target;

        target.voucherPager = Utils.findRequiredViewAsType(source, R.id.voucherPager, "field 'voucherPager'", DeactivatableViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    }

    @Override
    public void unbind() {
        PagerFragment target = this.target;
        // A second unbind throws instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means any later use of the views in PagerFragment fails with a
        // NullPointerException.
        target.voucherPager = null;
        target.indicator = null;
    }
}
