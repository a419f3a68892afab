/*
 * Reply to a selection window that carries the chosen option under the JSON key SelectedID; the
 * no-argument constructor defaults the choice to 0.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

public class MCSelectionWindowReply extends MCBase {

	public static final String msgClassName = "SELECTIONWINDOWReply";

	@SerializedName("SelectedID")
	private int selectedIndex;

	public MCSelectionWindowReply(){
		this.msgClass = msgClassName;
		this.selectedIndex = 0;
	}

	public MCSelectionWindowReply(int selectedIndex) {
		this.msgClass = msgClassName;
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}
}
