/*
 * Reads a selection window's link rows, where each row holds a PLU number and a value starting
 * with "*" marks a link to another selection window. checkIfSelWinIsNested reports whether any
 * such marked link exists. getNestedSelWinArray resolves the linked numbers to SelWin objects
 * through DbSelWin.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;

import java.util.ArrayList;
import java.util.List;

public class SelWinHelper {

    private Context context;

    public SelWinHelper(Context context){
        this.context=context;
    }


    public boolean checkIfSelWinIsNested(SelWin selWin){

            DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(context);
            Utilities utilities = new Utilities(context);
        List<SelWinPluLink> selWinPluLinkList = dbSelWinPluLink.getAllBySelWinNo(selWin.getNumber());

        for(int i =0; i < selWinPluLinkList.size(); i++){
            String nestedcandiate = selWinPluLinkList.get(i).getPluno();
            // Returns on the first starred link; a window with no link rows gives false.
            if(nestedcandiate.startsWith("*"))
                return true;

        }

        return false;

    }

    public ArrayList<SelWin> getNestedSelWinArray(SelWin selWin){
        ArrayList<SelWin> selWinList = new ArrayList<>();

        DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(context);
        DbSelWin dbSelWin = new DbSelWin(context);
        List<SelWinPluLink> selWinPluLinkList = dbSelWinPluLink.getAllBySelWinNo(selWin.getNumber());

        for(int i =0; i < selWinPluLinkList.size(); i++){
            // Unstarred links are looked up as well; only numbers that getOne resolves to a window
            // are added, in link order, and the rest are skipped.
            String nestedcandiate = selWinPluLinkList.get(i).getPluno().replace("*","");
            SelWin nestedselwin =  dbSelWin.getOne(nestedcandiate);
            if(nestedselwin != null)
                selWinList.add(nestedselwin);


        }

        return selWinList;




    }


}
