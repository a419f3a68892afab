/*
 * Plain holder of two flags, double and half, that are set in the constructor and can be changed
 * through setters; it carries no Gson or database annotations.
 */
package de.miritra.duratec.entity;

public class UKPint {
    private boolean isDouble;
    private boolean isHalf;

    public UKPint(boolean isDouble, boolean isHalf) {
        this.isDouble = isDouble;
        this.isHalf = isHalf;
    }

    public boolean isDouble() {
        return isDouble;
    }

    public void setIsDouble(boolean aDouble) {
        isDouble = aDouble;
    }

    public boolean isHalf() {
        return isHalf;
    }

    public void setIsHalf(boolean half) {
        isHalf = half;
    }
}
