/*
 * Collects shared helpers: device id, full app reset and current-GC reset, language-dependent
 * price formatting, line prices with modifiers, half-pint name lookup, brand check, scanner
 * activity choice and logging level. The only instance state is the Context; settings are reread
 * through a new SharedPreferencesManager on each call. The price methods chain together: the
 * string formatters go through formatPrice, which rounds with round, and the modifier price
 * methods share one loop pattern built on ModifierHelper.
 */
package de.miritra.duratec.util.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluName;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluName;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.ui.activity.BarCodeScannerZxingActivity;
import de.miritra.duratec.ui.activity.BarcodeScannerExActivity;
import de.miritra.duratec.util.tcp.BonvitoServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

public class Utilities {

    private Context context;

    public static final int BRAND_DURATEC = 1;
    public static final int BRAND_VECTRON = 2;

    public Utilities(Context context) {
        this.context = context;
    }

    @SuppressLint("HardwareIds")
    public String getAppId() {
        String appId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null, empty or specifically matched ANDROID_ID falls back to the installation id.
        if (appId == null || appId.isEmpty() || "9774d56d682e549c".equalsIgnoreCase(appId)) {
            appId = getInstallationId();
        }
        return appId;
    }

    /**
     * Returns the saved app id if present; otherwise a new random UUID, which this method does not
     * save, so repeated calls without a saved id differ.
     */
    private String getInstallationId() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        String id = sharedPreferencesManager.loadAppId();
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /**
     * Wipes every table, then restores the listed preferences to their start values, resets the
     * countdown manager and stops the server.
     */
    public void resetApp() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.clearAllTables();

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveIsConnectedToServer(false);
        sharedPreferencesManager.saveIsOperatorActive(false);
        sharedPreferencesManager.saveIsTableActive(false);
        sharedPreferencesManager.saveTimeout(10000);
        sharedPreferencesManager.saveIsDemoModeActive(false);
        sharedPreferencesManager.savePrinterList("{}");
        sharedPreferencesManager.savePrinter(0);
        sharedPreferencesManager.saveSelectedTab(0);
        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
        sharedPreferencesManager.saveIsPluEditActive(false);

        CountdownPluManager.getInstance().reset();

        BonvitoServer.getInstance().stop();
    }

    /**
     * Rounds half up at the given scale, for example 3.14159 to 3.14. Negative places throw, and
     * infinities pass through unchanged because BigDecimal cannot hold them.
     */
    private static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        if (Double.isInfinite(value)) {
            return value;
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Formats a price in the correct format.
     * Null and zero prices are suppressed.
     */
    public String formatPriceSuppressZero(String priceInput) {
        // A string that does not parse throws here, before formatPrice is reached.
        if (priceInput != null && Double.parseDouble(priceInput) != 0.00d) {
            return formatPrice(priceInput);
        } else {
            return "";
        }
    }

    /**
     * Formats a price in the correct format.
     * Null and zero prices are formatted as "0.00".
     */
    public String formatPrice(String priceInput) {
        // Produces two decimals with a dot in English and a comma otherwise. For example, "12.5"
        // rounds to 12.5, splits into "12" and "5", is padded to "50" and becomes "12,50".
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        String priceOutput = "0.00";
        if (priceInput != null) {
            // Zero keeps the default "0.00", so zero comes out as "0.00" or "0,00".
            if (Double.parseDouble(priceInput) > 0 || Double.parseDouble(priceInput) < 0) {
                try {
                    priceOutput = String.valueOf(Utilities.round(Double.parseDouble(priceInput), 2));
                } catch (NumberFormatException e) {
                    // Try to keep the default.
                }
            }
        }

        String separator;
        if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_ENGLISH) {
            separator = ".";
        } else {
            separator = ",";
        }

        if (priceOutput.contains(".")) {
            int indexDot = priceOutput.indexOf(".");
            String preDot = priceOutput.substring(0, indexDot);
            String postDot = priceOutput.substring(indexDot + 1, priceOutput.length());
            // String.valueOf drops trailing zeros, for example "3.0", so one-digit fractions are
            // padded to two.
            if (postDot.length() == 1) {
                postDot += "0";
            }
            priceOutput = preDot + separator + postDot;
        } else {
            priceOutput += separator + "00";
        }

        return priceOutput;
    }

    public String formatPrice(double priceInput) {
        return formatPrice(String.valueOf(priceInput));
    }

    /**
     * Only a positive product is formatted; zero or negative gives "". For example, factor "2" and
     * price "1.5" give 3.0, which formats as "3.00" or "3,00".
     */
    public String calcPriceForReceipt(String factor, String price) {
        String priceString = "";
        double priceCalculation = Double.parseDouble(price) * Double.parseDouble(factor);
        if (priceCalculation > 0) {
            priceString = formatPrice(String.valueOf(priceCalculation));
        }

        return priceString;
    }

    public String calcPriceForReceiptAllowZeroOrNegative(String factor, String price) {
        double priceCalculation = Double.parseDouble(price) * Double.parseDouble(factor);
        return formatPrice(String.valueOf(priceCalculation));
    }

    /**
     * Passing null for plu or the list makes the method load them. An unknown PLU gives "".
     */
    public String getNameForReceipt(Receipt receipt, Plu plu, List<ReceiptAddition> receiptAdditionList) {

        DbPlu dbPlu = new DbPlu(context);
        if (plu == null) {
            plu = dbPlu.getOne(receipt.getNo());
        }

        if (plu == null) {
            return "";
        }

        if (receiptAdditionList == null) {
            DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
            receiptAdditionList = dbReceiptAddition.getAll(receipt.getId(), 1);
        }

        if (receiptAdditionList != null && receiptAdditionList.size() > 0) {
            DbModifier dbModifier = new DbModifier(context);
            for (int i = 0; i < receiptAdditionList.size(); i++) {
                Modifier modifier = dbModifier.getOneByNumber(receiptAdditionList.get(i).getNo());
                if (modifier != null) {
                    if (modifier.getType() == ModifierHelper.MODIFIER_TYPE_HALF_PINT) {
                        // A link name above 1 selects an alternative PLU name at index linkName -
                        // 1, so 2 picks the second name. Otherwise, or when that name is missing
                        // or empty, the default PLU name is used.
                        if (modifier.getLinkName() > 1) {
                            DbPluName dbPluName = new DbPluName(context);
                            List<PluName> pluNameList = dbPluName.getAllByNo(plu.getNo());
                            if (pluNameList != null) {
                                if (pluNameList.size() >= modifier.getLinkName()) {
                                    PluName pluName = pluNameList.get(modifier.getLinkName() - 1); // Indexes for PluName starts at 0

                                    if (pluName != null && pluName.getName() != null && !pluName.getName().isEmpty()) {
                                        return pluName.getName();
                                    }
                                }
                            }
                        }
                        // Only the first half-pint modifier is considered, whether or not it
                        // supplied a name.
                        break;
                    }
                }
            }
        }

        return plu.getName();
    }

    public Modifier findHalfPintForReceipt(Receipt receipt, int mode) {
        if (receipt == null) {
            DbReceipt dbReceipt = new DbReceipt(context);
            // Without a receipt, the line with booking id 0 in the given mode is loaded.
            receipt = dbReceipt.getOneWithBookingId(mode, 0);
        }

        // Only "P" lines are searched; the first half-pint modifier found is returned, otherwise
        // null.
        if (receipt != null && receipt.getType().equals("P")) {
            DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
            List<ReceiptAddition> receiptAdditionList = dbReceiptAddition.getAll(receipt.getId(), 1);

            if (receiptAdditionList != null) {
                DbModifier dbModifier = new DbModifier(context);
                for (ReceiptAddition receiptAddition : receiptAdditionList) {
                    Modifier modifier = dbModifier.getOneByNumber(receiptAddition.getNo());
                    if (modifier != null && modifier.getType() == ModifierHelper.MODIFIER_TYPE_HALF_PINT) {
                        return modifier;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Commas become dots, for example "1,5" to "1.5". More than one dot, as in "1.000,5", resets
     * the input to "0.0".
     */
    public String removeAllUnneededCommasAndDots(String input) {
        if (input.contains(",")) {
            input = input.replace(",", ".");
        }
        // More than one dot makes the input invalid, so it is reset
        if (countOccurrences(input, '.') > 1) {
            input = "0.0";
        }

        return input;
    }

    public static int countOccurrences(final String string, final char character) {
        int count = 0;

        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == character) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Applies each distinct allowed modifier to the unit price in list order, then multiplies by
     * the line factor as a float.
     */
    public double calcPriceForReceiptWithModifiers(Receipt receipt, List<ReceiptAddition> receiptAdditionModifierList) {
        double price = Double.parseDouble(receipt.getPrice());
        DbPlu dbPlu = new DbPlu(context);
        DbModifier dbModifier = new DbModifier(context);
        ModifierHelper modifierHelper = new ModifierHelper(context);
        Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));

        List<ReceiptAddition> receiptAdditionCountedList = new ArrayList<>();

        for (int i = 0; i < receiptAdditionModifierList.size(); i++) {
            ReceiptAddition receiptAdditionModifier = receiptAdditionModifierList.get(i);
            Modifier modifier = dbModifier.getOneByNumber(receiptAdditionModifierList.get(i).getNo());
            if (!(modifierHelper.checkForDuplicateModifier(receiptAdditionModifier, receiptAdditionCountedList))) {
                if (modifierHelper.checkUnmodifiedModifier(plu, modifier, receiptAdditionModifier)) {
                    price = modifierHelper.calculatePrice(price, modifier, plu);
                    receiptAdditionCountedList.add(receiptAdditionModifier);
                }
            }
        }

        return price * receipt.getFactorAsFloat();
    }

    public String calcPriceForReceiptWithModifiers(ReceiptAddition receiptAdditionAdditive, String oldFactor, String price, List<ReceiptAddition> receiptAdditionModifierList, Receipt receipt) {
        double totalPrice = calcPriceForReceiptWithModifiersAsNumber(receiptAdditionAdditive, oldFactor, price, receiptAdditionModifierList, receipt);

        String priceString = "";
        // As in calcPriceForReceipt, zero or negative totals give "".
        if (totalPrice > 0) {
            priceString = formatPrice(String.valueOf(totalPrice));
        }

        return priceString;
    }

    /**
     * Prices an additive under its parent line's modifiers. Permission is checked against the
     * parent PLU, but the price change uses the additive's own PLU.
     */
    public double calcPriceForReceiptWithModifiersAsNumber(ReceiptAddition receiptAdditionAdditive, String oldFactor, String price, List<ReceiptAddition> receiptAdditionModifierList, Receipt receipt) {
        double totalPrice = Double.parseDouble(price);
        DbPlu dbPlu = new DbPlu(context);
        DbModifier dbModifier = new DbModifier(context);
        ModifierHelper modifierHelper = new ModifierHelper(context);
        Plu plu = dbPlu.getOne(String.valueOf(receiptAdditionAdditive.getNo()));
        Plu pluParent = dbPlu.getOne(String.valueOf(receipt.getNo()));
        List<ReceiptAddition> receiptAdditionCountedList = new ArrayList<>();

        for (int i = 0; i < receiptAdditionModifierList.size(); i++) {
            ReceiptAddition receiptAdditionModifier = receiptAdditionModifierList.get(i);
            Modifier modifier = dbModifier.getOneByNumber(receiptAdditionModifierList.get(i).getNo());
            if (!(modifierHelper.checkForDuplicateModifier(receiptAdditionModifier, receiptAdditionCountedList))) {
                if (modifierHelper.checkUnmodifiedModifier(pluParent, modifier, receiptAdditionModifier)) {
                    // A modifier that passes the parent check is marked as counted even if the
                    // additive does not permit it, so a duplicate cannot apply it later.
                    if (modifierHelper.checkForModifierPermission(plu.getModifier(), modifier.getNo())) {
                        totalPrice = modifierHelper.calculatePrice(totalPrice, modifier, plu);
                    }
                    receiptAdditionCountedList.add(receiptAdditionModifier);
                }
            }
        }

        // The parent line's factor, not the additive's own factor, scales the result.
        return totalPrice * receipt.getFactorAsFloat();
    }

    public boolean checkForCorrectBrand(int brand) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        switch (brand) {
            case BRAND_DURATEC:
                return sharedPreferencesManager.isDuratec();
            case BRAND_VECTRON:
                return sharedPreferencesManager.isVectron();
            // Brand 0 is treated as Duratec.
            case 0:
                return sharedPreferencesManager.isDuratec();
            default:
                return true;// Any other brand matches all devices
        }
    }

    public boolean checkIfWiFiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();
    }

    /**
     * Deletes the GC lines, clears the four receipt tables and the selected modifiers, then resets
     * the GC-related preferences and returns navigation to its default.
     */
    public void resetCurrentGC() {
        DbReceipt dbReceipt = new DbReceipt(context);
        dbReceipt.deleteAll(0);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.clearTable(Receipt.class);
        databaseHelper.clearTable(ReceiptAddition.class);
        databaseHelper.clearTable(ReceiptFmGroup.class);
        databaseHelper.clearTable(ReceiptFmGroupAddition.class);

        DbModifierSelected dbModifierSelected = new DbModifierSelected(context);
        dbModifierSelected.deleteAll();

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        sharedPreferencesManager.saveSeparateFunctionsFinished(false);
        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
        sharedPreferencesManager.saveIsTableActive(false);
    }

    /**
     * Arguments are (match, input): true when input contains match.
     */
    public boolean checkIfStringContains(String match, String input) {
        boolean contains = false;
        if (input.contains(match)) {
            contains = true;
        }

        return contains;
    }

    /**
     * True only when the literal has more than three dot-separated parts.
     */
    public static boolean isTestVersion(){
        return "2.7.9".split("\\.").length > 3;
    }

    /**
     * Any failure, including a null or non-numeric value, gives 0.
     */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static void hideBackButton(ActionBar supportActionBar) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public static void showBackButton(ActionBar supportActionBar) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Rounds half-even to cents, so 0.125, which is exact in binary, becomes 0.12, whereas round
     * would give 0.13.
     */
    public static double roundCurrency(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return bd.doubleValue();
    }

    public static Class getBarcodeScannerActivityClass() {
        Context context = MainApplication.getMainApplicationContext();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // The alternative-scanner setting wins. Otherwise the Play Services scanner is used only
        // when Google Play Services report SUCCESS, with Zxing as the fallback.
        if (sharedPreferencesManager.loadIsAlternativeScannerEnabled()) {
            return BarCodeScannerZxingActivity.class;
        }

        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (availability == ConnectionResult.SUCCESS) {
            return BarcodeScannerExActivity.class;
        } else {
            return BarCodeScannerZxingActivity.class;
        }
    }

    /**
     * Sets the root logback level to INFO when enabled and OFF otherwise, which affects every
     * logger that inherits from the root.
     */
    public void initLogging(boolean isEnabled) {
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        if (root != null) {
            root.setLevel(isEnabled ? Level.INFO : Level.OFF);
        }
    }

}
