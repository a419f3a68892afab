package de.miritra.duratec.util.helper;

/**
 * Result of {@link AddTableHelper#validateInput(String, String)}: invalid, empty message and error
 * number 0 until set.
 */
public class AddTableValidation {

    private boolean isValid = false;
    private String errorMessage = "";
    private int errorNumber = 0;

    public AddTableValidation() {
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 501 = guest count missing, otherwise 0.
     */
    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }
}
