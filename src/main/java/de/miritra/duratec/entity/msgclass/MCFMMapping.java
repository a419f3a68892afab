package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbFmPluLink;
import de.miritra.duratec.database.dbentity.DbFrenchmenu;
import de.miritra.duratec.entity.FMMap;
import de.miritra.duratec.entity.FMPluGroup;
import de.miritra.duratec.entity.FmPluLink;
import de.miritra.duratec.entity.Frenchmenu;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

//{
//	"msgClass":"FMMAPPING",
//	"FMPriceLevel":"-1",   // if not FrenchMenu, no field present
//	"GrpNames":["Starter","Dessert","Soups","Salads","Cards","Bottle Wines"],
//	"Map":[{"No":"1", "Group1":["10","11"], "Group2":["21","18"]},
//		{"No":"2", "Group1":["Grp11","Plu12","Plu13"], "Group2":["Plu3"]},
//		{"No":"3", "Group1":["Plu14","Plu15","Plu16"]},
//		{"No":"4", "Group1":["Plu65"]}
//	],
//	"ErrCode":0,
//	"ErrText":""
//}


/**
 * Class represents the json object coming with message-class: "FMMAPPING".
 */
public class MCFMMapping {

    public static String msgClassName = "FMMAPPING";
    public Context context;


    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("Map")
    private List<FMMap> fmMapList;
    @SerializedName("GrpNames")
    private List<String> grpNames;
    /**
     * The -1 default remains when "FMPriceLevel" is absent. Gson builds the object through the
     * no-arg constructor and overwrites only keys that are present.
     */
    @SerializedName("FMPriceLevel")
    private int fmPriceLevel = -1;
    private String msgClass;


    /**
     * Gson uses this no-arg constructor when parsing.
     */
    public MCFMMapping() {
        super();
    }

    public MCFMMapping(Context context) {
        super();
        this.context = context;
    }


    /**
     * Fill this object with the json string from the response
     *
     * @param jsonString receivet json-string from server
     * @return MCFMMapping with filled fields
     */
    public MCFMMapping setJsonString(String jsonString) {
        Log.v("COMMUNICATION", "String: " + jsonString);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gsonJSONHandler = gsonBuilder.create();
        MCFMMapping mcFMMapping = new MCFMMapping();

        mcFMMapping = gsonJSONHandler.fromJson(jsonString, MCFMMapping.class);

        //Parse json structure from server to database-structure
        List<Frenchmenu> frenchmenuList = new ArrayList<>();
        List<FmPluLink> fmPluLinkList = new ArrayList<>();
        // A missing "Map" gives no rows; with a map, "GrpNames" must be present. Each map entry is
        // flattened into French-menu group rows and PLU link rows.
        for (int i = 0; mcFMMapping.fmMapList != null && i < mcFMMapping.fmMapList.size(); i++) {
            FMMap fmMap = mcFMMapping.fmMapList.get(i);

            for (int j = 0; j < fmMap.getFmPluGroupList().size(); j++) {
                // Groups are numbered from 1. The name is taken by position from GrpNames, so it
                // must hold at least as many names as the largest group list. Example: map No 1
                // with Group1 and Group2 gives (1,1,"Starter") and (1,2,"Dessert").
                frenchmenuList.add(new Frenchmenu(fmMap.getNo(), j + 1, mcFMMapping.grpNames.get(j)));
                FMPluGroup fmPluGroup = fmMap.getFmPluGroupList().get(j);

                for (int k = 0; k < fmPluGroup.getPluNoList().size(); k++) {
                    // One link per entry. Map No 2, Group1 ["Grp11","Plu12","Plu13"] gives three
                    // links (2,1,…).
                    fmPluLinkList.add(new FmPluLink(fmMap.getNo(), j + 1, fmPluGroup.getPluNoList().get(k)));
                }
            }
        }

        DbFrenchmenu dbFrenchmenu = new DbFrenchmenu(context);
        dbFrenchmenu.bulkInsert(frenchmenuList);

        DbFmPluLink dbFmPluLink = new DbFmPluLink(context);
        dbFmPluLink.bulkInsert(fmPluLinkList);

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // The price level is stored even when it is the -1 default.
        sharedPreferencesManager.saveFrenchMenuPriceLevel(mcFMMapping.fmPriceLevel);
        sharedPreferencesManager.saveErrorNo(mcFMMapping.errCode);
        if (mcFMMapping.errText == null) {
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(mcFMMapping.errText);
        }

        return mcFMMapping;
    }
}
