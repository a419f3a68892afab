package de.miritra.duratec.util.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.miritra.duratec.entity.OperatorSettings;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Moves per-operator settings between a JSON map keyed by operator number and the single
 * preference values. Key 0 holds the defaults, which are used when operator mode is off or demo
 * mode is on.
 */
public class OperatorSettingHelper {

    public OperatorSettingHelper () {}

    public OperatorSettingHelper (Context context) {}

    /**
     * On first use, the current preference values are stored under the active number. Otherwise
     * that operator's settings, or the key-0 defaults, are copied into the preferences.
     */
    public void getOperatorSettings() {
        SharedPreferencesManager preferences = new SharedPreferencesManager(null);

        // get saved operator settings
        String savedOperatorSettings = preferences.loadOperatorSettings();

        // get operator number depending on the active mode
        long operatorNo = (preferences.loadIsOperatorActive()) ? preferences.loadOperatorNo() : 0L;

        // operator number is 0 (default settings) when demo mode is active
        operatorNo = (preferences.loadIsDemoModeActive()) ? 0L : operatorNo;

        // create gson
        Gson gson = new Gson();

        // if no operator settings saved yet, create & save default settings
        if (savedOperatorSettings.equals("")) {
            HashMap<Long, OperatorSettings> operatorSettingsMap = new HashMap<>();
            OperatorSettings operatorSettings = new OperatorSettings(operatorNo, preferences.loadPluEditEnabled(), preferences.loadIsPluEditModeNameActive(), preferences.loadIsChangeCalculatorActive(), preferences.loadPrinter());
            operatorSettingsMap.put(operatorNo, operatorSettings);
            preferences.saveOperatorSettings(gson.toJson(operatorSettingsMap));
        } else {

            // get table from json
            Type type = new TypeToken<HashMap<Long, OperatorSettings>>() {
            }.getType();
            HashMap<Long, OperatorSettings> operatorSettingsMap = gson.fromJson(preferences.loadOperatorSettings(), type);

            // get settings according to selected operator
            OperatorSettings settings = operatorSettingsMap.get(operatorNo);

            // If neither entry exists, the three flags are set to false and the printer is kept.
            if (settings == null) {
                settings = operatorSettingsMap.get(0L);
            }

            // copy operator settings to shared preferences
            preferences.savePluEditEnabled(settings != null && settings.isPluEditBookingAllowed());
            preferences.savePLUEditModeActive(settings != null && settings.isPluEditBookingByName());
            preferences.saveIsChangeCalculatorActive(settings != null && settings.isCashBackCalculator());
            if (settings != null) {
                preferences.savePrinter(settings.getPrinterNo());
            }
        }
    }

    /**
     * Writes the current preference values into the active operator's entry and leaves other
     * operators untouched. Requires stored settings, which getOperatorSettings creates on first
     * use.
     */
    public void saveToOperator () {
        SharedPreferencesManager preferences = new SharedPreferencesManager(null);

        // get operator number depending on the active mode
        long activeOperatorNo = preferences.loadIsOperatorActive() ? preferences.loadOperatorNo() : 0L;

        // operator number is 0 (default settings) when demo mode is active
        activeOperatorNo = (preferences.loadIsDemoModeActive()) ? 0L : activeOperatorNo;

        Gson gson = new Gson();

        // get table from json
        Type type = new TypeToken<HashMap<Long, OperatorSettings>>() {
        }.getType();
        HashMap<Long, OperatorSettings> operatorSettingsMap = gson.fromJson(preferences.loadOperatorSettings(), type);

        // get settings according to selected operator (if no settings exist -> create new settings from current settings)
        OperatorSettings settings = operatorSettingsMap.get(activeOperatorNo);

        if (settings == null) {
            settings = new OperatorSettings(activeOperatorNo, preferences.loadPluEditEnabled(), preferences.loadIsPluEditModeNameActive(), preferences.loadIsChangeCalculatorActive(), preferences.loadPrinter());
        } else {
            // update operator settings from shared preferences
            settings.setCashBackCalculator(preferences.loadIsChangeCalculatorActive());
            settings.setPluEditBookingAllowed(preferences.loadPluEditEnabled());
            settings.setPluEditBookingByName(preferences.loadIsPluEditModeNameActive());
            settings.setPrinterNo(preferences.loadPrinter());
        }

        // Replaces any existing entry under this key.
        operatorSettingsMap.put(activeOperatorNo, settings);

        // save operator settings to preferences
        preferences.saveOperatorSettings(gson.toJson(operatorSettingsMap));
    }

}
