/*
 * Supplies the main pager's pages: the receipt at position 0, optionally a favourites page at
 * position 1, and category pages for the rest, with titles and page count taken from
 * PagerFragment. getItemFromFragmentManager finds an already added page by the tag
 * FragmentPagerAdapter gives it. That tag depends on the pager id recorded by startUpdate.
 */
package de.miritra.duratec.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.CategoryDetailFragment;
import de.miritra.duratec.ui.fragment.CategoryFragment;
import de.miritra.duratec.ui.fragment.PagerFragment;
import de.miritra.duratec.ui.fragment.ReceiptFragment;

public class PagerAdapter extends FragmentPagerAdapter {

    private FragmentActivity mFragementActivity;
    private int viewId = 0;
    private boolean isPagingEnabled;

    public PagerAdapter(final FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        this.mFragementActivity = fragmentActivity;
        this.isPagingEnabled=true;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 1 becomes the favourites detail page only when its page title equals the
        // NAVIGATION_FAVORITES string. Otherwise, like every later position, it is a category page
        // typed by PagerFragment.CONTENTIDS at that index.
        if (position == 0) {
            return ReceiptFragment.newInstance();
        } if (position == 1 && mFragementActivity.getResources().getString(R.string.NAVIGATION_FAVORITES).equals(getPageTitle(position))) {
            return CategoryDetailFragment.newInstance();
        } else {
                CategoryFragment fragment = CategoryFragment.newInstance();
                fragment.setCategoryType(PagerFragment.CONTENTIDS[position]);
                return fragment;
        }
    }

    public Object getItemFromFragmentManager(int position) {
        // Rebuilds the tag FragmentPagerAdapter uses for its fragments, with getItemId defaulting
        // to the position. Until startUpdate has run, viewId is still 0.
        String fragmentTag = "android:switcher:" +viewId+ ":" + getItemId(position);

        Fragment fragment = mFragementActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);

        if (fragment != null && fragment instanceof CategoryFragment)
            return (CategoryFragment) fragment;

        if (fragment != null && fragment instanceof ReceiptFragment)
            return (ReceiptFragment) fragment;

        if (fragment != null && fragment instanceof CategoryDetailFragment)
            return (CategoryDetailFragment) fragment;

        // Returns null both when no fragment has that tag and when the fragment is of another
        // type.
        return null;
    }


    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

        // Monitor the ViewPager's id.
        viewId = container.getId();
    }


    @Override
    public CharSequence getPageTitle(int position) {

        String navTitle = null;
        // A title from PagerFragment.getTitle wins; only a null result falls back to the string
        // resource for that position.
        navTitle = PagerFragment.getTitle(position);
        if (null == navTitle)
            navTitle = mFragementActivity.getResources().getString(PagerFragment.getTitleResourceId(position));

        return navTitle;
    }

    @Override
    public int getCount() {
        // With paging disabled, only position 0, the receipt, is offered.
        return isPagingEnabled ? PagerFragment.CONTENTIDS.length : 1;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        // Only changes what getCount reports; nothing here refreshes the pager.
        this.isPagingEnabled = pagingEnabled;
    }
}
