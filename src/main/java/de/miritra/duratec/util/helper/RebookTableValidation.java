/*
 * Mutable holder for one validation outcome: a caller fills the flag and the message through the
 * setters and reads them back through the getters.
 */
package de.miritra.duratec.util.helper;

/**
 * Result of {@link RebookHelper#validateInput(String)}: invalid with an empty message until set.
 */
public class RebookTableValidation {

    private boolean isValid = false;
    private String errorMessage = "";

    public RebookTableValidation() {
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
}
