/*
 * Builds the SearchItem lists used for searching. getAllSearchItems loads every SelWin and every
 * Plu through their database classes and wraps each one, flagging selection windows with true and
 * PLUs with false. getAllPluItems returns only the PLU entries. Each call opens new database
 * objects on the stored context.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.ui.adapteritems.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {

    private Context mContext;


    public SearchHelper(Context context){
        mContext = context;
    }

    public List<SearchItem> getAllSearchItems(){
        List<SearchItem> items = new ArrayList<>();
        DbSelWin dbSelWin = new DbSelWin(mContext);
        DbPlu dbPlu = new DbPlu(mContext);
        List<SelWin> selWins = dbSelWin.getAll();
        List<Plu> plus = dbPlu.gelAll();
        // The order of the loops puts all selection windows before all PLUs in the returned list.
        for(int i = 0;i<selWins.size();i++){
            items.add(new SearchItem(selWins.get(i),null,true));
        }

        for(int i = 0;i<plus.size();i++){
            items.add(new SearchItem(null,plus.get(i),false));
        }

        return items;
    }

    public List<SearchItem> getAllPluItems(){
        List<SearchItem> items = new ArrayList<>();
        DbPlu dbPlu = new DbPlu(mContext);
        List<Plu> plus = dbPlu.gelAll();

        for(int i = 0;i<plus.size();i++){
            items.add(new SearchItem(null,plus.get(i),false));
        }

        return items;
    }
}
