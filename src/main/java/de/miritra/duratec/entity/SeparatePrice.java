package de.miritra.duratec.entity;

/**
 * Price and factor of a receipt line, kept to get the price of one unit. Example: factor 3,
 * price 15.0 gives calcPrice 5.0.
 */
public class SeparatePrice {

    private String price;
    private String factor;

    public SeparatePrice(String price, String factor) {
        this.price = price;
        this.factor = factor;
    }

    /**
     * price / factor; a factor of 0 (addition copies carry "0") gives the price itself.
     */
    public double getCalcPrice() {
        double price = Double.parseDouble(this.price);
        double factor = Double.parseDouble(this.factor);
        if (factor == 0) {
            return price;
        }
        return price / factor;
    }
}
