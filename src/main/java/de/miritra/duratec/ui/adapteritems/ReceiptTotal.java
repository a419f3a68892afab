package de.miritra.duratec.ui.adapteritems;

/**
 * A ReceiptItem holding this reports false from both isReceipt and isSeparator.
 */
public class ReceiptTotal {
	//Marker object for a total row, always empty
}
