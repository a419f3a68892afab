/*
 * Fills a SlidingTabLayout with tabs and then selects the saved tab. The receipt tab always comes
 * first, then an optional favorites tab, then one tab per linked selection window of the
 * configured button window. Tab indexes therefore depend on this order and on which links resolve.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.ui.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabLayoutHelper {
    String TAG = "CategoryTabLayoutHelper";

    private Context mContext;

    public CategoryTabLayoutHelper(Context context){
        mContext = context;
    }

    /**
     * Tab text comes from string resources or from the selection window's short name.
     */
    public void setTabLayoutTabs(View tabLayout) {
        SharedPreferencesManager spManager = new SharedPreferencesManager(mContext);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) tabLayout;

            // Set first tab
            setTab(
                    mContext.getString(R.string.NAVIGATION_RECEIPT),
                    slidingTabLayout
            );

            if (spManager.hasButtons()) {
                String selWin = spManager.loadButtonsValue().trim();

                // Get Plu List of SW
                DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(mContext);
                List<SelWinPluLink> selLinks = null;
                // A button value that is not an integer, or a failed lookup, is logged and leaves
                // an empty link list, so only the receipt and possibly favorites tabs appear.
                try {
                    selLinks = dbSelWinPluLink.getAllBySelWinNo(Integer.parseInt(selWin));
                } catch (Throwable t){
                    Log.e(TAG, "invalid mButtons " + selWin, t);
                    selLinks = new ArrayList(0);
                }

                // Set second tab if desired
                if (spManager.loadHasFavorites()) {
                    setTab(
                            mContext.getString(R.string.NAVIGATION_FAVORITES),
                            slidingTabLayout
                    );
                }

                // Get SelWins for the names and set the other tabs according to those SelWins
                DbSelWin dbSelWin = new DbSelWin(mContext);
                for(int i = 0; i < selLinks.size(); i++){
                    // Stars are removed from the link's pluno before it is used as the selection
                    // window key; links without a stored window add no tab.
                    SelWin selWinWithCategory = dbSelWin.getOne(
                            selLinks.get(i).getPluno().replace("*", "")
                    );

                    if (selWinWithCategory != null) {
                        // On Duratec the $$MISC window gets the localized misc label instead of
                        // its short name.
                        if (spManager.isDuratec()
                                && selWinWithCategory.getName().equals("$$MISC")) {
                            setTab(mContext.getString(R.string.NAVIGATION_MISC), slidingTabLayout);
                        } else {
                            setTab(selWinWithCategory.getShortName(), slidingTabLayout);
                        }
                    }
                }
            }
        // The saved index is applied only after all tabs exist.
        slidingTabLayout.selectTab(spManager.loadSelectedTab());
    }

    private void setTab(String text, SlidingTabLayout slidingTabLayout) {
        LayoutInflater inflator
                = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tab view is inflated without a parent, and its text1 label is set before it is added
        // to the layout.
        View tab = inflator.inflate(R.layout.tab_layout, null);
        TextView tabText = (TextView) tab.findViewById(R.id.text1);
        tabText.setText(text);
        slidingTabLayout.addCustomTab(tab);
    }
}
