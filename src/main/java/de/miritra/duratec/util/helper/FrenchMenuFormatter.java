package de.miritra.duratec.util.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.util.List;

/**
 * Builds two parallel texts for one receipt's french menu: dish names and their prices, one entry
 * per line. Line k of the price text belongs to line k of the name text, so every name adds
 * exactly one price line.
 */
public class FrenchMenuFormatter {
	
	private String additivesString;
	private String additivesPriceString;
	
	/**
	 * Constructor of FrenchMenuFormatter
	 * 
	 * @param context application context
	 * @param receipt receipt of french menu
	 * @param linLayAdditive layout contains textviews
	 * @param isMwst if true a factor of 1 is used instead of the receipt factor
	 */
	public FrenchMenuFormatter(Context context, Receipt receipt, LinearLayout linLayAdditive, boolean isMwst){
	
		DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
		DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
		
		List<ReceiptFmGroup> listReceiptFmGroup = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
		
		Utilities utilities = new Utilities(context);
				
		additivesString = "";
		additivesPriceString = "";
		ReceiptFmGroup receiptFmGroup;
		
		DbPlu dbPlu = new DbPlu(context);
		double factor;
		
		// Prices are multiplied by this factor. With isMwst false the receipt factor must parse as
		// a double, or NumberFormatException is thrown. Example: price 4.5 with factor 0.5 gives
		// 2.25 to formatPrice.
		if(isMwst){
			factor = 1;
		} else{
			factor = Double.parseDouble(receipt.getFactor());
		}
		
		for (int i = 0; i < listReceiptFmGroup.size(); i++) {
			receiptFmGroup = listReceiptFmGroup.get(i);
			Plu plu = dbPlu.getOne(String.valueOf(receiptFmGroup.getNo()));
		
			Log.v("FMFormatter", "receiptFmGroup.getPrice() " + receiptFmGroup.getPrice());
			
			// The first group starts both strings without a leading newline. Later groups append
			// one.
			if(i == 0){
				additivesString = getPluName(plu);
				if(Double.parseDouble(receiptFmGroup.getPrice())>0){
					additivesPriceString = utilities.formatPrice(String.valueOf(Double.parseDouble(receiptFmGroup.getPrice())* factor));
				} else{
					// A price of zero or less still takes a blank line, which keeps prices aligned
					// with names.
					additivesPriceString = " ";
				}
			} else{
				additivesString += "\n" + getPluName(plu);
				if(Double.parseDouble(receiptFmGroup.getPrice())>0){				
					double priceTemp = Double.parseDouble(receiptFmGroup.getPrice()) * factor;
					additivesPriceString += "\n" + utilities.formatPrice(String.valueOf(priceTemp));
				} else{
					additivesPriceString += "\n ";
				}
			}
						
			List<ReceiptFmGroupAddition> listReceiptFmGroupAddition  = dbReceiptFmGroupAddition.getAllFromReceiptId(receiptFmGroup.getId(), 0);
					
			for (int i1 = 0; i1 < listReceiptFmGroupAddition.size(); i1++) {
				ReceiptFmGroupAddition receiptFmGroupAddition = listReceiptFmGroupAddition.get(i1);
				Plu pluAdditive = dbPlu.getOne(String.valueOf(receiptFmGroupAddition.getNo()));
				// Additions are indented under their group. Each one always adds a price line,
				// even a zero one.
				additivesString += "\n\t" + getPluName(pluAdditive);
				additivesPriceString += "\n" + utilities.calcPriceForReceipt(String.valueOf(factor), receiptFmGroupAddition.getPrice());
			}			
					
		}
								
		// The layout is shown only if some name was written and the price text is not exactly "0".
		// With no groups both strings stay empty and the layout is hidden.
		if(additivesString.length() > 0 && !additivesPriceString.equals("0")){
			linLayAdditive.setVisibility(View.VISIBLE);
		} else{
			linLayAdditive.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Obtain the name of a dish
	 * 
	 * @param plu object
	 * @return name
	 */
	private String getPluName(Plu plu){
		if(plu != null){
			return plu.getName();
		} else{
			// A PLU that is not found still yields a line, keeping both texts the same length.
			return "*";
		}
	}
	
	/**
	 * Obtain a string containing all changes for printing.
	 * 
	 * @return string of changes
	 */
	public String getAdditivesString() {
		return additivesString;
	}

	/**
	 * Add or change the string containing all changes for printing.
	 * 
	 * @param additivesString string of changes
	 */
	public void setAdditivesString(String additivesString) {
		this.additivesString = additivesString;
	}

	/**
	 * Obtain a string containing all prices of changes for printing.
	 * 
	 * @return string of prices
	 */
	public String getAdditivesPriceString() {
		return additivesPriceString;
	}

	/**
	 * Add or change the string containing all prices of changes for printing.
	 * 
	 * @param additivesPriceString string of prices
	 */
	public void setAdditivesPriceString(String additivesPriceString) {
		this.additivesPriceString = additivesPriceString;
	}
	
}
