/*
 * Handles a PLUS reply and stores the PLUs listed under MD_PLUs in the local database.
 * setJsonString logs the raw string, in 4000-character chunks when it is long, and parses it with
 * Gson. It flattens each PLU's selection windows, prices, links and names into separate row lists
 * keyed by the PLU number. It then bulk-inserts the PLUs and the four row lists and saves the
 * error number and text, inserting whatever ErrCode says.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluLink;
import de.miritra.duratec.database.dbentity.DbPluName;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluLink;
import de.miritra.duratec.entity.PluName;
import de.miritra.duratec.entity.PluSelWinLink;
import de.miritra.duratec.entity.Price;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MCPlus {

    public static String msgClassName = "PLUS";

    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;

    @SerializedName("MD_PLUs")
    private List<Plu> plus;

    private String msgClass;

    public Context context;

    public MCPlus(Context context){
        this.context = context;
    }

    public MCPlus(String msgClass, int errCode, String errText, List<Plu> plus) {
        this.msgClass = msgClass;
        this.errCode = errCode;
        this.errText = errText;
        this.plus = plus;
    }

    public MCPlus() {
    }


    @SuppressWarnings("unchecked")
    public MCPlus setJsonString(String s) {

        Log.v("COMMUNICATION", "String: " + s);

        //advanced debug
        if (s.length() > 4000){
            Log.v("ADVANCED", "sb.length = " + s.length());
            int chunkCount = s.length() / 4000;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= s.length()) {
                    Log.v("aDVANCED", "chunk " + i + " of " + chunkCount + ":" + s.substring(4000 * i));
                } else {
                    Log.v("ADVANCED", "chunk " + i + " of " + chunkCount + ":" + s.substring(4000 * i, max));
                }
            }
        } else {
            Log.v("ADVANCED", s.toString());
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        Gson gson = new GsonBuilder().create();
        MCPlus msgClass_rec =  gson.fromJson(s, MCPlus.class);
        // A missing MD_PLUs array becomes an empty list. The loop then runs zero times and every
        // bulk insert gets an empty list instead of null.
        if (msgClass_rec.plus == null) {
            msgClass_rec.plus = new ArrayList<>();
        }


        DbPlu dbPlu = new DbPlu(context);
        DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(context);
        DbPrice dbPrice = new DbPrice(context);
        DbPluLink dbPluLink = new DbPluLink(context);
        DbPluName dbPluName = new DbPluName(context);

        // Child rows are collected across all PLUs first, so each table gets one bulk insert
        // rather than one per PLU.
        List<PluSelWinLink> allPluSelWinLink = new ArrayList<>();
        List<Price> allPrices = new ArrayList<>();
        List<PluLink> allPluLink= new ArrayList<>();
        List<PluName> allPluName = new ArrayList<>();


        // Example: PLU 17 with prices ["1.50","2.00"] and links [5] yields Price rows (17,"1.50")
        // and (17,"2.00") and one PluLink row (17,5). A null array adds no rows of that kind.
        for (int i = 0; i < msgClass_rec.plus.size(); i++){
            Plu tempPlu = msgClass_rec.plus.get(i);

            //add the selWin to a list first
            if (tempPlu.getSelWin() != null){
                for (int j = 0; j < tempPlu.getSelWin().size(); j++) {
                    // An element of another type throws ClassCastException.
                    int selWin = tempPlu.getSelWin().get(j);

                    allPluSelWinLink.add(new PluSelWinLink(tempPlu.getNo(), selWin));
                }
            }

            //add the prices to a list first
            if (tempPlu.getPriceArray() != null){
                for (int j = 0; j < tempPlu.getPriceArray().size(); j++) {
                    String price = tempPlu.getPriceArray().get(j);

                    allPrices.add(new Price(tempPlu.getNo(), price));
                }
            }

            //add the PluLink to a list first
            if (tempPlu.getLinkArray() != null){
                for (int j = 0; j < tempPlu.getLinkArray().size(); j++) {
                    long pluLink = tempPlu.getLinkArray().get(j);

                    allPluLink.add(new PluLink(tempPlu.getNo(), pluLink));
                }
            }

            //add the PluName to a list first
            if (tempPlu.getNameArray() != null){
                for (int j = 0; j < tempPlu.getNameArray().size(); j++) {
                    String name = tempPlu.getNameArray().get(j);

                    allPluName.add(new PluName(tempPlu.getNo(), name));
                }
            }
        }

        // PLU rows go in before their link, price and name rows, and nothing here deletes earlier
        // rows first.
        dbPlu.bulkInsert(msgClass_rec.plus);
        dbPluSelWinLink.bulkInsert(allPluSelWinLink);
        dbPrice.bulkInsert(allPrices);
        dbPluLink.bulkInsert(allPluLink);
        dbPluName.bulkInsert(allPluName);

        // Error state is saved after the inserts, so a reply with a non-zero ErrCode still writes
        // any PLUs it contains.
        sharedPreferencesManager.saveErrorNo(msgClass_rec.errCode);
        if (msgClass_rec.errText == null){
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(msgClass_rec.errText);
        }

        return msgClass_rec;
    }
}
