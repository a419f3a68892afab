package de.miritra.duratec.entity;

/**
 * Carries per-operator options, three boolean switches and a printer number, as a plain object.
 * Nothing here maps it to a table or renames its JSON keys.
 */
public class OperatorSettings {

    private long operatorNo;
    private boolean pluEditBookingAllowed;
    private boolean pluEditBookingByName;
    private boolean cashBackCalculator;
    private int printerNo;


    /**
     * The four-argument form leaves printerNo at the int default 0, so a caller that needs a
     * printer must use the five-argument constructor or call setPrinterNo afterwards.
     */
    public OperatorSettings(long operatorNo, boolean pluEditBookingAllowed, boolean pluEditBookingByName, boolean cashBackCalculator){
        this.operatorNo = operatorNo;
        this.pluEditBookingAllowed = pluEditBookingAllowed;
        this.pluEditBookingByName = pluEditBookingByName;
        this.cashBackCalculator = cashBackCalculator;
    }

    public OperatorSettings(long operatorNo, boolean pluEditBookingAllowed, boolean pluEditBookingByName, boolean cashBackCalculator, int printerNo){
        this.printerNo = printerNo;
        this.operatorNo = operatorNo;
        this.pluEditBookingAllowed = pluEditBookingAllowed;
        this.pluEditBookingByName = pluEditBookingByName;
        this.cashBackCalculator = cashBackCalculator;
    }

    public void setPluEditBookingAllowed(boolean pluEditBookingAllowed) {
        this.pluEditBookingAllowed = pluEditBookingAllowed;
    }

    public void setCashBackCalculator(boolean cashBackCalculator) {
        this.cashBackCalculator = cashBackCalculator;
    }

    /**
     * Takes an int although the field is long, so the value is widened; operator numbers beyond
     * the int range can only be set through a constructor.
     */
    public void setOperatorNo(int operatorNo) {
        this.operatorNo = operatorNo;
    }

    public void setPluEditBookingByName(boolean pluEditBookingByName) {
        this.pluEditBookingByName = pluEditBookingByName;
    }

    public boolean isCashBackCalculator() {
        return cashBackCalculator;
    }

    public boolean isPluEditBookingAllowed() {
        return pluEditBookingAllowed;
    }

    public boolean isPluEditBookingByName() {
        return pluEditBookingByName;
    }

    public long getOperatorNo() {
        return operatorNo;
    }

    public int getPrinterNo() {
        return printerNo;
    }

    public void setPrinterNo(int printerNo) {
        this.printerNo = printerNo;
    }
}
