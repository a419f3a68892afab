/*
 * Builds the list of demo master-data lines used to set up the demo. It first tries a JSON asset
 * named after the device locale. When the saved language mode is none of the four handled
 * languages, it then tries the English asset. Otherwise it falls back to a fixed set of string
 * resources. Each element of a JSON array becomes one line of compact JSON text.
 */
package de.miritra.duratec.util.demo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.miritra.duratec.R;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class DemoDump {

    private Context context;

    public DemoDump(Context context) {
        this.context = context;
    }

    //======================================================================================
    /*
     * Demo article lists.
     */
    public ArrayList<String> getDemoDumpArray() {

        ArrayList<String> demoDumpArray = new ArrayList<>();

        // first try to read the file for the device locale, like /assets/demo/data_de.json
        if(readJsonDemoData(demoDumpArray,null)) return demoDumpArray;

        // Reached only when the locale asset could not be read, and readJsonDemoData clears the
        // list on failure, so the list is empty here.
        int languageMode = (new SharedPreferencesManager(context)).loadLanguage();
        // For English, German, French or Spanish the English asset is skipped and the built-in
        // resources below are used directly.
        if (languageMode != LanguageHelper.LANGUAGE_ENGLISH && languageMode != LanguageHelper.LANGUAGE_GERMAN && languageMode != LanguageHelper.LANGUAGE_FRENCH && languageMode != LanguageHelper.LANGUAGE_SPANISH) {
            // try to read english file (default language)
            if(readJsonDemoData(demoDumpArray,"en")) return demoDumpArray;
        }

        // Fallback lines, added in this fixed order, used when no JSON asset was read.
        demoDumpArray.add(context.getString(R.string.demo_package_plu_1));
        demoDumpArray.add(context.getString(R.string.demo_package_plu_2));
        demoDumpArray.add(context.getString(R.string.demo_package_plu_3));
        demoDumpArray.add(context.getString(R.string.demo_package_plu_4));
        demoDumpArray.add(context.getString(R.string.demo_package_plu_5));
        demoDumpArray.add(context.getString(R.string.demo_package_selwin));
        demoDumpArray.add(context.getString(R.string.demo_package_discounts));
        demoDumpArray.add(context.getString(R.string.demo_package_media));

        return demoDumpArray;
    }

    private boolean readJsonDemoData(ArrayList<String> datalines, String language) {
        boolean result = false;

        Reader reader = null;
        try {
            // get json file path
            String filepath;
            if(language == null) {
                // For a German device locale this builds "demo/data_de.json", a path relative to
                // the app's assets folder.
                filepath = "demo/data_" + context.getResources().getConfiguration().locale.getLanguage() + ".json";
            } else {
                filepath = "demo/data_" + language + ".json";
            }
            // read json file
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filepath), "UTF8"));
            // load json array and add all entry strings to given array list
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(reader, JsonElement.class).getAsJsonArray();
            // Each element is serialized back to JSON rather than read as plain text, so a string
            // element keeps its quotes and an object such as {"a":1} becomes the text {"a":1}.
            for(int n=0; n<array.size(); n++) datalines.add(gson.toJson(array.get(n)));
            // everything went fine
            result = true;

        } catch (Throwable t) {
            // Drops any lines added before the failure so the caller never gets a partial list; a
            // missing asset and a root that is not an array both end here and return false.
            datalines.clear();
        } finally {
            // If opening the asset failed, reader is still null, and the resulting exception is
            // swallowed here like any other close error.
            try { reader.close(); }
            catch (Throwable ign) {}
        }
        return result;
    }

}
