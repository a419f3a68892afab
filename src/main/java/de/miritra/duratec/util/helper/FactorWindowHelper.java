/*
 * Prepares and checks the factor, price and info fields of a booking dialog, either for an
 * existing receipt or for a new booking of a PLU. The setEditText methods fill the fields. They
 * decide from the PLU's price type and the operator's price permission whether the price field can
 * be edited. validateInput and validateInputReceipt read the fields back and apply the shared
 * range checks in checkIfNeededTextFieldsAreFilled. checkOverridePermission and showToast give the
 * matching refusal and error messages.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPrice;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;

import java.util.ArrayList;

public class FactorWindowHelper {
    /**
     * Price type codes read from Plu.getPricetype(). They control whether the price field is
     * enabled, cleared for a new booking, or may hold zero.
     */
    public static final int PRICETYPE_NONE = 0;

    public static final int PRICETYPE_MAY_OVERWRITE = 1;

    public static final int PRICETYPE_MUST_OVERWRITE = 2;

    public static final int PRICETYPE_NOT_NULL = 3;

    private Context mContext;

    public FactorWindowHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setEditTextFieldsReceipt(EditText etFactor, EditText etPrice, EditText etInfo, Plu plu, Receipt receipt) {
        etFactor.setText(receipt.getFactor());
        setEditTextPrice(etPrice, plu, receipt, true);
        setEditTextInfoReceipt(etInfo, receipt);
    }

    /**
     * Fills only the price field, from the PLU's first price, for a new booking.
     */
    public void setEditTextFields(EditText etFactor, EditText etPrice, EditText etInfo, Plu plu, ArrayList<Receipt> bon) {
        setEditTextPrice(etPrice, plu, null, false);
    }

    public boolean validateInputReceipt(EditText etFactor, EditText etPrice, EditText etInfo, Plu plu, Receipt receipt) {
        String factor = etFactor.getText().toString();
        String price = etPrice.getText().toString();
        // The new factor replaces the receipt's own factor, so that factor is not counted.
        return checkIfNeededTextFieldsAreFilled(factor, price, plu, 0);
    }

    /**
     * Sums the integer part of every factor already on the bon so that the total stays within 99.
     * For example, factors 40 and 50 leave room for 9, so a new factor of 10 is refused. Unlike
     * the receipt variant, an empty factor fails here.
     */
    public boolean validateInput(EditText etFactor, EditText etPrice, EditText etInfo, Plu plu, ArrayList<Receipt> bon) {
        String factor = etFactor.getText().toString();
        String price = etPrice.getText().toString();

        int factorSum = 0;
        for (Receipt receipt : bon) {
            factorSum += (int)receipt.getFactorAsFloat();
        }

        if(!checkIfNeededTextFieldsAreFilled(factor, price, plu, factorSum)) {
            return false;
        }

        if(factor.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Either field may be empty. A factor must be an integer from 1 to 99 minus factorSum. A
     * price, with a comma read as a dot, must be at least 0 and below 10000, and may not be 0 for
     * PRICETYPE_NOT_NULL when a factor is given. The last rule needs a price whenever a factor is
     * given: "2" with "" fails, while two empty fields pass.
     */
    public boolean checkIfNeededTextFieldsAreFilled(String factor, String price, Plu plu, int factorSum) {
        if(factor.length() > 0) {
            try {
                int factorInt = Integer.valueOf(factor);
                if (factorInt <= 0 || (factorInt + factorSum) > 99) {
                    return false;
                }
            } catch(Throwable e) {
                return false;
            }
        }

        if(price.length()>0) {
            price = price.replace(",", ".");
            try {
                double priceDouble = Double.parseDouble(price);
                if (priceDouble < 0 || priceDouble >= 10000) {
                    return false;
                } else if (factor.length() > 0 && priceDouble == 0 && plu.getPricetype() == PRICETYPE_NOT_NULL) {
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        }

        if (price.length() > 0 || factor.length() == 0) {
            return true;
        }
        return false;
    }

    private void setEditTextInfo(EditText etInfo, ArrayList<Receipt> bon) {
        if (bon.size() > 0) {
            Receipt lastReceipt = bon.get(bon.size() - 1);
            setEditTextInfoReceipt(etInfo, lastReceipt);
        }
    }

    /**
     * Leaves the field's current text in place when the receipt has no text.
     */
    private void setEditTextInfoReceipt(EditText etInfo, Receipt receipt) {
        if (receipt.getText() != null && receipt.getText().length() > 0) {
            etInfo.setText(receipt.getText());
        }
    }

    /**
     * Sets the price text first, from the receipt or from the PLU's first price, then the switch
     * enables or clears the field. receipt must be non-null when isReceipt is true.
     */
    private void setEditTextPrice(EditText etPrice, Plu plu, Receipt receipt, boolean isReceipt) {
        Utilities utilities = new Utilities(mContext);
        SharedPreferencesManager spManager = new SharedPreferencesManager(mContext);
        DbPrice dbPrice = new DbPrice(mContext);

        if (isReceipt) {
            etPrice.setText(utilities.formatPrice(receipt.getPrice()));
        } else {
            etPrice.setText(utilities.formatPrice(dbPrice.getPrice1(plu)));
        }

        if (spManager.loadOperatorPermissionPrice()) {
            switch (plu.getPricetype()) {
                case PRICETYPE_NONE :
                    etPrice.setEnabled(false);
                    break;
                case PRICETYPE_MAY_OVERWRITE :
                    etPrice.setEnabled(true);
                    break;
                // price must be entered anew, so a new booking starts with an empty field
                case PRICETYPE_MUST_OVERWRITE :
                    etPrice.setEnabled(true);
                    if (!isReceipt) {
                        etPrice.setText("");
                    }
                    break;
                case PRICETYPE_NOT_NULL :
                    etPrice.setEnabled(true);
                    break;
            }
        } else {
            // Without price permission, the field can be edited only for a must-overwrite PLU
            // whose first price is zero.
            if (plu.getPricetype() == PRICETYPE_MUST_OVERWRITE) {
                if (Utilities.toDouble(dbPrice.getPrice1(plu)) == 0) {
                    etPrice.setEnabled(true);
                    if (!isReceipt) {
                        etPrice.setText("");
                    }
                } else {
                    etPrice.setEnabled(false);
                }
            } else {
                etPrice.setEnabled(false);
            }
        }
    }

    /**
     * Refuses only a must-overwrite PLU with a nonzero first price when the operator lacks price
     * permission. That is the same case in which setEditTextPrice disables the field. toast
     * decides whether the refusal is shown.
     */
    public boolean checkOverridePermission(Plu curPlu, boolean toast) {
        SharedPreferencesManager spManager = new SharedPreferencesManager(mContext);
        if (curPlu.getPricetype() == PRICETYPE_MUST_OVERWRITE) {
            if (!spManager.loadOperatorPermissionPrice()) {
                DbPrice dbPrice = new DbPrice(mContext);
                double taxedPrice = Utilities.toDouble(dbPrice.getPrice1(curPlu));

                if (taxedPrice != 0) {
                    if (toast) {
                        Toast.makeText(mContext, R.string.ALERT_ERROR_PRICE_OVERRIDE_NOT_ALLOWED, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the price message when the price does not parse, is negative, is 10000 or more, or is zero for
     * PRICETYPE_NOT_NULL. Otherwise it shows the factor message.
     */
    public void showToast(String factor, String price, int pricetype) {
        // Starts from the price message, so a price that fails to parse keeps it.
        int stringResId = R.string.ALERT_PRICE_INVALID;
        try {
            double priceValue = Double.parseDouble(price.replace(",", "."));
            if (priceValue != 0 || pricetype != PRICETYPE_NOT_NULL) {
                if (priceValue >= 0 && !(priceValue >= 10000)) {
                    stringResId = R.string.ALERT_FACTOR_INVALID;
                }
            }
        } catch (Throwable e) {}

        Toast.makeText(mContext, stringResId, Toast.LENGTH_SHORT).show();
    }
}
