/*
 * Builds the display text for a receipt line: one newline-joined string of additive and modifier
 * names and a parallel string of their prices, and it sets the line's price view and hides or
 * shows its info layout. The five-argument constructor does the full layout work. The
 * three-argument one only fills the price string for a single addition, so additivesString stays
 * null there. Receipts of category 0 show stored prices, while other categories have prices worked
 * out with the receipt's modifiers.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.SeparatePrice;

import java.util.ArrayList;
import java.util.List;

public class AdditiveFormatter {
    private String additivesPriceString;
    private String additivesString;

    public AdditiveFormatter(Context context, Receipt receipt, LinearLayout layoutLineInfo, TextView textViewPrice) {
        this(context, receipt, layoutLineInfo, textViewPrice, false);
    }

    public AdditiveFormatter(Context context, ReceiptAddition addition, Receipt receipt) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        // Modifier entries of the receipt, needed to price the addition on non-zero categories.
        ArrayList<ReceiptAddition> additionArrayList = (ArrayList) dbReceiptAddition.getAll(receipt.getId(), 1);
        Utilities utilities = new Utilities(context);
        this.additivesPriceString = "";
        if (receipt.getCategory() == 0) {
            // On category 0 a price of "0" adds nothing, so the price string stays empty.
            if (!addition.getPrice().contentEquals("0")) {
                this.additivesPriceString += utilities.formatPrice(String.valueOf(new SeparatePrice(addition.getPrice(), addition.getFactor()).getCalcPrice()));
            }
        } else {
            this.additivesPriceString += utilities.calcPriceForReceiptWithModifiers(addition, receipt.getFactor(), addition.getPrice(), additionArrayList, receipt);
        }
    }

    public AdditiveFormatter(Context context, Receipt receipt, LinearLayout layoutLineInfo, TextView textViewPrice, boolean showSeparatePrice) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        // The first list holds the additions shown by name; the second holds modifiers and is used
        // both for pricing and for the modifier loop below.
        ArrayList<ReceiptAddition> additionArrayList = (ArrayList) dbReceiptAddition.getAllPlusSubReceiptsView(receipt.getId(), 0);
        ArrayList<ReceiptAddition> modArrayList = (ArrayList) dbReceiptAddition.getAll(receipt.getId(), 1);
        Utilities utilities = new Utilities(context);
        DbPlu dbPlu = new DbPlu(context);
        DbModifier dbModifier = new DbModifier(context);
        ModifierHelper modifierHelper = new ModifierHelper(context);
        this.additivesString = "";
        this.additivesPriceString = "";
        if (additionArrayList.size() > 0) {
            for (int i = 0; i < additionArrayList.size(); i++) {
                ReceiptAddition receiptAddition = additionArrayList.get(i);
                Plu plu = dbPlu.getOne(String.valueOf(receiptAddition.getNo()));
                if (plu != null) {
                    // A newline is added only when text already exists, so additions whose PLU is
                    // not found leave no empty lines; the price string gets a newline at the same
                    // point, keeping both strings line-aligned even when a price is skipped.
                    if (i > 0 && this.additivesString.length() > 0) {
                        this.additivesString += "\n";
                        this.additivesPriceString += "\n";
                    }
                    this.additivesString += plu.getName();
                    if (receipt.getCategory() == 0) {
                        if (!receiptAddition.getPrice().contentEquals("0")) {
                            if (showSeparatePrice) {
                                // With showSeparatePrice the entry price is combined with its
                                // factor through SeparatePrice; otherwise the stored price is
                                // shown as is.
                                this.additivesPriceString += utilities.formatPrice(String.valueOf(new SeparatePrice(receiptAddition.getPrice(), receiptAddition.getFactor()).getCalcPrice()));
                            } else {
                                this.additivesPriceString += utilities.formatPrice(receiptAddition.getPrice());
                            }
                        }
                    } else {
                        this.additivesPriceString += utilities.calcPriceForReceiptWithModifiers(receiptAddition, receipt.getFactor(), receiptAddition.getPrice(), modArrayList, receipt);
                    }
                }
            }
        }
        if (modArrayList.size() > 0) {
            // Running price that each accepted modifier adjusts in turn.
            double price = Double.parseDouble(receipt.getPrice());
            List<ReceiptAddition> modifiers = new ArrayList();
            for (int i2 = 0; i2 < modArrayList.size(); i2++) {
                ReceiptAddition modifier = modArrayList.get(i2);
                Modifier tempModifier = dbModifier.getOneByNumber(modifier.getNo());
                Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));
                // Modifiers already accepted in this loop are skipped, so a duplicate neither
                // changes the price nor adds a line.
                if (!modifierHelper.checkForDuplicateModifier(modifier, modifiers)) {
                    if (modifierHelper.checkUnmodifiedModifier(plu, tempModifier, modifier)) {
                        price = modifierHelper.calculatePrice(price, tempModifier, plu);
                        modifiers.add(modifier);
                        // A modifier whose text follows earlier lines is appended after a newline,
                        // and the price string gets an empty line to stay aligned.
                        if (this.additivesString.length() > 0) {
                            this.additivesString += "\n" + modifierHelper.getModifierDescription(tempModifier);
                            this.additivesPriceString += "\n";
                        } else if (i2 == 0) {
                            this.additivesString = modifierHelper.getModifierDescription(tempModifier);
                            this.additivesPriceString = "";
                        } else {
                            String separator = this.additivesString.equals("") ? "" : "\n";
                            this.additivesString = separator + modifierHelper.getModifierDescription(tempModifier);
                            separator = this.additivesPriceString.equals("") ? "" : "\n";
                            this.additivesPriceString = separator;
                        }
                    }
                }
            }
            // The price view changes only when the receipt has modifiers.
            if (textViewPrice != null) {
                if (receipt.getCategory() == 0) {
                    textViewPrice.setText(utilities.formatPrice(receipt.getPrice()));
                } else {
                    // Example: factor "2" and a modifier-adjusted price of 3.5 show the formatted
                    // value of 7.0.
                    textViewPrice.setText(utilities.formatPrice(String.valueOf(Double.parseDouble(receipt.getFactor()) * price)));
                }
            }
        }
        // The info layout is shown only when at least one name or modifier description was
        // collected.
        if (this.additivesString.length() > 0) {
            layoutLineInfo.setVisibility(View.VISIBLE);
        } else {
            layoutLineInfo.setVisibility(View.GONE);
        }
    }

    public String getAdditivesString() {
        return this.additivesString;
    }

    public void setAdditivesString(String additivesString) {
        this.additivesString = additivesString;
    }

    public String getAdditivesPriceString() {
        return this.additivesPriceString;
    }

    public void setAdditivesPriceString(String additivesPriceString) {
        this.additivesPriceString = additivesPriceString;
    }
}
