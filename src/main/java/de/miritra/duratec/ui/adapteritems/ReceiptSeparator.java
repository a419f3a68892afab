package de.miritra.duratec.ui.adapteritems;

/**
 * Only its non-null presence in a ReceiptItem matters; isSeparator checks for it.
 */
public class ReceiptSeparator {
	//Marker object for a separator row, always empty
}
