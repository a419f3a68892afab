/*
 * Checks the table number and guest count entered when adding or rebooking a table. validateInput
 * returns an AddTableValidation whose message comes from the first check that fails.
 * validateRebookInput instead writes its message and error number 0 to shared preferences and
 * returns a boolean. The small check methods expect digit-only text, and the empty check must run
 * before the zero checks, because Integer.valueOf throws NumberFormatException on empty or
 * non-numeric text.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.R;

public class AddTableHelper {

    private Context context;

    public AddTableHelper(Context context) {
        this.context = context;
    }

    public AddTableValidation validateInput(String inputValueTableNo, String inputValueGuestCount) {
        // Starts invalid with an empty message; only a path on which every check passes sets it
        // valid.
        AddTableValidation addTableValidation = new AddTableValidation();
        addTableValidation.setErrorMessage("");
        addTableValidation.setIsValid(false);

        SharedPreferencesManager spManager = new SharedPreferencesManager(context);

        // With guest count active, the guest count must be present, non-zero, free of a leading
        // zero and below the stored maximum.
        if (spManager.loadIsGuestCountActive()) {

            // table no
            if (checkIfValueIsEmpty(inputValueTableNo)) {
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_INPUT_NEEDED));
            } else if (checkIfValueIsZero(inputValueTableNo)) {
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            } else if (checkIfValueBeginsWithZero(inputValueTableNo)) {
                // Rejects numbers such as "05", while "0" and "00" are already caught by the zero
                // check before it.
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            } else {

                // guest count
                if (checkIfValueIsEmpty(inputValueGuestCount)) {
                    addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_GUEST_COUNT_COMPULSORY));
                    // Only a missing guest count sets an error number; the other failures set only
                    // a message.
                    addTableValidation.setErrorNumber(501);
                } else if (checkIfValueIsZero(inputValueGuestCount)) {
                    addTableValidation.setErrorMessage(context.getResources().getString(R.string.GUEST_COUNT_ERROR_0));
                } else if (checkIfValueBeginsWithZero(inputValueGuestCount)) {
                    addTableValidation.setErrorMessage(context.getResources().getString(R.string.GUEST_COUNT_ERROR_0));
                } else {
                    if (!checkIfValueIsSmaller(inputValueGuestCount, spManager.loadMaxGuestCount())) {
                        // The first "0" in the message is replaced by the largest allowed count,
                        // so with a maximum of 10 it reads ">9".
                        addTableValidation.setErrorMessage(context.getString(R.string.GUEST_COUNT_ERROR_0).replaceFirst("0", ">" + (spManager.loadMaxGuestCount() - 1)));
                    } else addTableValidation.setIsValid(true);
                }

            }

        } else {

            // table no
            if (checkIfValueIsEmpty(inputValueTableNo)) {
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_INPUT_NEEDED));
            } else if (checkIfValueIsZero(inputValueTableNo)) {
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            } else if (checkIfValueBeginsWithZero(inputValueTableNo)) {
                addTableValidation.setErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            } else if (!checkIfValueIsSmaller(inputValueGuestCount, spManager.loadMaxGuestCount())) {
                // Without guest count active, the guest count is only range-checked, so an empty
                // entry counts as 0 and passes whenever the maximum is above 0.
                addTableValidation.setErrorMessage(context.getString(R.string.GUEST_COUNT_ERROR_0).replaceFirst("0", ">" + (spManager.loadMaxGuestCount() - 1)));
            } else addTableValidation.setIsValid(true);
        }

        return addTableValidation;
    }

    public boolean validateRebookInput(String inputValueTableNo) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        // Runs the same three table-number checks as validateInput, but reports a failure through
        // preferences and the return value.
        if (checkIfValueIsEmpty(inputValueTableNo)) {
            sharedPreferencesManager.saveErrorMessage(context.getResources().getString(R.string.ALERT_INPUT_NEEDED));
            sharedPreferencesManager.saveErrorNo(0);
            return false;
        } else if (checkIfValueIsZero(inputValueTableNo)) {
            sharedPreferencesManager.saveErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            sharedPreferencesManager.saveErrorNo(0);
            return false;
        } else if (checkIfValueBeginsWithZero(inputValueTableNo)) {
            sharedPreferencesManager.saveErrorMessage(context.getResources().getString(R.string.ALERT_TABLE_0));
            sharedPreferencesManager.saveErrorNo(0);
            return false;
        } else return true;
    }

    /**
     * Returns true when the text parses to an int in the range from 0 up to but not including max.
     * Null or empty text counts as 0, because parsing then fails and keeps that value, while other
     * unparsable text stays -1 and fails. With max 10, "5" and "" pass, and "abc" and "10" fail.
     */
    public boolean checkIfValueIsSmaller(String number, int max) {
        int valueNumber = -1;
        if (number == null || number.isEmpty()) {
            valueNumber = 0;
        }
        try {
            valueNumber = Integer.parseInt(number);
        } catch (Throwable t) {
            // unparsable input keeps the default value
        }
        return valueNumber >= 0 && valueNumber < max;
    }

    public boolean checkIfValueIsZero(String inputValue) {
        // Text such as "000" also counts as zero, and non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(inputValue) == 0;
    }

    public boolean checkIfValueIsEmpty(String inputValue) {
        return inputValue.length() <= 0;
    }

    public boolean checkIfValueBeginsWithZero(String inputValue) {
        // Looks only at the first character, so "07" gives true, while "7" and a single "0" give
        // false. A non-digit first character such as "-" makes Integer.valueOf throw.
        return inputValue.length() > 1 && Integer.valueOf(String.valueOf(inputValue.charAt(0))) == 0;
    }

}
