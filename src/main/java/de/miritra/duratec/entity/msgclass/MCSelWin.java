/*
 * Parses a SELWIN reply and persists it: unmapped selection windows get setDefault, mapped ones
 * are allowed a factor, each window's PLU strings become window-to-PLU link rows, and both lists
 * are bulk-inserted. The reply's error code and text then go to shared preferences. This instance
 * only supplies the Context; the data lives in the separate object Gson builds and returns.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MCSelWin {

	public static String msgClassName = "SELWIN";

	private String msgClass;
	@SerializedName("MD_SelWin")
	private List<SelWin> selWin;
	@SerializedName("ErrCode")
	private int errCode;
	@SerializedName("ErrText")
	private String errText;

	public Context context;

	public MCSelWin(String msgClass, int errCode, String errText, List selWin) {
		this.msgClass = msgClass;
		this.errCode = errCode;
		this.errText = errText;
		this.selWin = selWin;
	}

	public MCSelWin(Context context) {
		this.context = context;
	}

	public MCSelWin() {

	}

	public MCSelWin setJsonString(String message) {
		Log.v("COMMUNICATION", "String: " + message);
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson;
		MCSelWin mcselwin;
		SelWin selectedSelWin;
		List<SelWinPluLink> selWinPluLinkList = new ArrayList<>();
		String plu;
		mcselwin = new MCSelWin();

		Utilities util = new Utilities(context);
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
		gson = gsonBuilder.setExclusionStrategies().create();
		mcselwin = gson.fromJson(message, MCSelWin.class);
		DbSelWin dbSelWin = new DbSelWin(context);
		DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(context);

		// The null check in the condition lets a reply without MD_SelWin skip the loop.
		for (int i = 0; mcselwin.selWin != null && i < mcselwin.selWin.size(); i++) {
			selectedSelWin = mcselwin.selWin.get(i);
			// selectedSelWin is the very element of selWin, so either change reaches the list
			// inserted below.
			if (!selectedSelWin.isSelWinMapped()) {
				mcselwin.selWin.get(i).setDefault();
			} else {
				mcselwin.selWin.get(i).setFactorAllowed(true);
			}

			if (selectedSelWin.getPlus() != null) {
				// Each PLU becomes one link keyed by the window number: window 3 with PLUs 10 and
				// 11 yields links (3, 10) and (3, 11).
				for (int k = 0; k < selectedSelWin.getPlus().size(); k++) {
					plu = selectedSelWin.getPlus().get(k);
					selWinPluLinkList.add(new SelWinPluLink(selectedSelWin.getNumber(), plu));
				}
			}
		}

		if (mcselwin.selWin != null) {
			dbSelWin.bulkInsert(mcselwin.selWin);
		}
		// Runs even when no window had PLUs, then with an empty list.
		dbSelWinPluLink.bulkInsert(selWinPluLinkList);

		sharedPreferencesManager.saveErrorNo(mcselwin.errCode);

		if (mcselwin.errText == null) {
			sharedPreferencesManager.saveErrorMessage("");
		} else {
			sharedPreferencesManager.saveErrorMessage(mcselwin.errText);
		}

		return mcselwin;
	}
}
