/*
 * Maps between integer language codes, ISO language tags and speech locale strings, and applies
 * the chosen locale to the app. setAppLanguage turns a code into a Locale, stores it in a static
 * field shared by all instances and also sets the JVM default locale. The two updateConfig
 * overloads later push that stored locale into a context wrapper on API 17 and above, or into
 * application resources below it. Because the default locale is replaced, getDeviceLanguage and
 * getSpeechLanguage report the app language once a locale has been set, not the original device
 * setting.
 */
package de.miritra.duratec.util.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LanguageHelper {
    private Context context;
    /**
     * Locale chosen last through setLocale; while it is null, both updateConfig overloads do
     * nothing.
     */
    private static Locale sLocale;

    public LanguageHelper(Context context){
        this.context = context;
    }

    /*********App-Language**********/

    public static final int LANGUAGE_ENGLISH = 0;
    /**
     * Codes run from 0 to 11; setAppLanguage treats any other value as English.
     */
    public static final int LANGUAGE_GERMAN = 1;
    public static final int LANGUAGE_SPANISH = 2;
    public static final int LANGUAGE_FRENCH = 3;
    public static final int LANGUAGE_DUTCH = 4;
    public static final int LANGUAGE_DANISH = 5;
    public static final int LANGUAGE_SWEDISH = 6;
    public static final int LANGUAGE_NORWEGIAN = 7;
    public static final int LANGUAGE_CZECH = 8;
    public static final int LANGUAGE_TURKISH = 9;
    public static final int LANGUAGE_PORTUGUESE = 10;
    public static final int LANGUAGE_CROATIAN = 11;

    /*********App-Language**********/

    public int getDeviceLanguage() {
        // Reads the current default locale, so both "no" and "nb" map to Norwegian and any
        // unlisted language, e.g. "it", falls back to English.
        switch (Locale.getDefault().getLanguage()){
            case "de":
                return LANGUAGE_GERMAN;
            case "es":
                return LANGUAGE_SPANISH;
            case "fr":
                return LANGUAGE_FRENCH;
            case "nl":
                return LANGUAGE_DUTCH;
            case "da":
                return LANGUAGE_DANISH;
            case "sv":
                return LANGUAGE_SWEDISH;
            case "no":
            case "nb":
                return LANGUAGE_NORWEGIAN;
            case "cs":
                return LANGUAGE_CZECH;
            case "tr":
                return LANGUAGE_TURKISH;
            case "pt":
                return LANGUAGE_PORTUGUESE;
            case "hr":
                return LANGUAGE_CROATIAN;
            default:
                return LANGUAGE_ENGLISH; //standard
        }
    }

    /**
     * Norwegian is set with the tag "no", never "nb"; every branch goes through setLocale, which
     * also replaces the JVM default locale.
     */
    public void setAppLanguage(int language){
        switch (language){
            case LANGUAGE_GERMAN:
                setLocale("de");
                break;
            case LANGUAGE_SPANISH:
                setLocale("es");
                break;
            case LANGUAGE_FRENCH:
                setLocale("fr");
                break;
            case LANGUAGE_DUTCH:
                setLocale("nl");
                break;
            case LANGUAGE_DANISH:
                setLocale("da");
                break;
            case LANGUAGE_SWEDISH:
                setLocale("sv");
                break;
            case LANGUAGE_NORWEGIAN:
                setLocale("no");
                break;
            case LANGUAGE_CZECH:
                setLocale("cs");
                break;
            case LANGUAGE_TURKISH:
                setLocale("tr");
                break;
            case LANGUAGE_PORTUGUESE:
                setLocale("pt");
                break;
            case LANGUAGE_CROATIAN:
                setLocale("hr");
                break;
            case LANGUAGE_ENGLISH:
            default:
                setLocale("en");
                break;
        }
    }

    /*********Speech-Language**********/
    public String getSpeechLanguage() {
        // Returns language_COUNTRY strings joined by an underscore, each with one fixed country,
        // e.g. "pt" gives "pt_PT" and "nb" gives "no_NO"; unlisted languages give "en_US".
        switch (Locale.getDefault().getLanguage()){
            case "de":
                return "de_DE";
            case "es":
                return "es_ES";
            case "fr":
                return "fr_FR";
            case "nl":
                return "nl_NL";
            case "da":
                return "da_DK";
            case "sv":
                return "sv_SE";
            case "no":
            case "nb":
                return "no_NO";
            case "cs":
                return "cs_CZ";
            case "tr":
                return "tr_TR";
            case "pt":
                return "pt_PT";
            case "hr":
                return "hr_HR";
            default:
                return "en_US";
        }
    }

    /*********Language-Functions**********/
    private void setLocale(String language){
        // Creates a language-only Locale with no country or variant.
        Locale locale = new Locale(language);
        setLocale(locale);
    }

    public static String getLanguage() {
        // Requires setLocale to have stored a non-null locale first, since sLocale is dereferenced
        // directly.
        return sLocale.getLanguage();
    }

    public static void setLocale(Locale locale) {
        // A null argument clears the stored locale but leaves the JVM default unchanged.
        sLocale = locale;

        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    public static void updateConfig(ContextThemeWrapper wrapper) {
        // Acts only on API 17 or higher; the other overload covers older versions, so for a given
        // device at most one of them does anything.
        if (sLocale == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        Configuration configuration = new Configuration();
        configuration.setLocale(sLocale);
        // Android accepts applyOverrideConfiguration only before the wrapper's resources are first
        // used, so this must run early in the wrapper's lifecycle.
        wrapper.applyOverrideConfiguration(configuration);
    }

    public static void updateConfig(Application app, Configuration configuration) {
        // Acts only below API 17, as the counterpart to the wrapper overload.
        if (sLocale == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        // Copies the incoming configuration so the caller's object keeps its values, then sets the
        // locale field and writes the copy into the base context's resources.
        Configuration config = new Configuration(configuration);
        config.locale = sLocale;
        Resources res = app.getBaseContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
