/*
 * Incoming selection-window message: Gson fills the title and option list, and the getters
 * substitute an empty string or empty array when either is missing.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

public class MCSelectionWindow extends MCBase {

	public static final String msgClassName = "SELECTIONWINDOW";

	@SerializedName("Title")
	private String title;

	@SerializedName("Options")
	private String[] options;

	public MCSelectionWindow(){
		this.msgClass = msgClassName;
	}

	public String getTitle() {
		return this.title == null ? "" : this.title;
	}

	public String[] getOptions() {
		return this.options == null ? new String[]{} : this.options;
	}

}
