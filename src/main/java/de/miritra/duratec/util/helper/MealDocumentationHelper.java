/*
 * Keeps meal documentation records, one per guest check number, as a JSON array in shared
 * preferences, plus a static customer field table shared by all instances. initCustomerTable
 * parses the field table, records whether meal documentation is available, and clears stored
 * records whenever the table differs from the previously stored one. Each instance loads the
 * records in its constructor, changes the in-memory list and rewrites the whole list through
 * saveAll after every change. Records expire after eight hours or when a check total moves by one
 * or more, and showMealDocumentationActivity combines the records with the media status limit and
 * the current price.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbOgc;
import de.miritra.duratec.entity.MealDocumentation;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Ogc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MealDocumentationHelper {

	private Context context;

	/**
	 * In-memory copy of the stored records; every method that changes it ends in saveAll so
	 * preferences match this list.
	 */
	private List<MealDocumentation> mealDocumentationList;

	// global customer field table, parsed from entries in the form "<name> <length>"
	private static ArrayList<FieldDescription> customerTable = null;

	private static class FieldDescription {
		public String name; // name of the customer field
		public int length; // max length of the contents
		public FieldDescription() {}
		public FieldDescription(String name, int length) {
			this.name = name;
			this.length = length;
		}
	}

	public static void initCustomerTable (Context context, String[] customerTable) {

		// Replaced on every call, so fields from an earlier call never survive; the capacity comes
		// from the input, which may hold more than the ten entries actually parsed.
		MealDocumentationHelper.customerTable = new ArrayList<FieldDescription>(customerTable != null ? customerTable.length : 0);

		SharedPreferencesManager preferences = new SharedPreferencesManager(context);

		// A missing or empty table switches the feature off and wipes the stored records and
		// stored table, leaving customerTable empty rather than null.
		if (customerTable == null || customerTable.length == 0) {
			preferences.saveMealDocumentationAvailable(false);
			preferences.saveMealDocumentations(null);
			preferences.saveCustomerTable(null);
			return;
		}

		preferences.saveMealDocumentationAvailable(true);

		// Only the first ten entries are read. The name is everything before the last blank and
		// the length what follows: "Room number 12" gives name "Room number" and length 12, "Room
		// x" gives length 0 through the catch, and an entry with no blank, or whose only blank is
		// its first character, gives name "" and length 0.
		for (int index = 0; index < customerTable.length && index < 10; index++) {
			String field = customerTable[index];
			int lastBlank = field.lastIndexOf(' ');
			int length = 0;
			String name = "";
			if (lastBlank > 0) {
				name = field.substring(0, lastBlank);
				try {
					length = Integer.parseInt(field.substring(lastBlank + 1));
				} catch (Throwable t) {
					length = 0;
				}
			}

			MealDocumentationHelper.customerTable.add(new FieldDescription(name, length));
		}

		boolean clearMealDocumentations = false;

		Gson gson = new Gson();
		// The previously stored table is compared with the freshly parsed one to decide whether
		// old records still fit the fields.
		FieldDescription[] storedCustomerTable = gson.fromJson(preferences.loadCustomerTable(), FieldDescription[].class);

		// now check whether to clear the meal documentations as the customer table has changed
		if (storedCustomerTable.length != MealDocumentationHelper.customerTable.size()) {
			clearMealDocumentations = true;
		} else {
			// Stops at the first field whose name or length differs.
			for (int index = 0; !clearMealDocumentations && index < MealDocumentationHelper.customerTable.size(); index++) {
				FieldDescription newField = MealDocumentationHelper.customerTable.get(index);
				FieldDescription storedField = storedCustomerTable[index];
				clearMealDocumentations = (newField.length != storedField.length || !newField.name.contentEquals(storedField.name));
			}
		}

		// Only a changed table is rewritten and clears the records, so an unchanged table keeps
		// existing records.
		if (clearMealDocumentations) {
			// save the new customer table
			preferences.saveCustomerTable(gson.toJson(MealDocumentationHelper.customerTable));

			// clear the meal documentation for the new custom fields to work
			preferences.saveMealDocumentations(null);
		}

	}

	/**
	 * initCustomerTable must have run first; until then customerTable is null.
	 */
	public static int getCustomerTableSize () {
		return customerTable.size();
	}

	/**
	 * An index at or past the table size gives 0 here and "" in getCustomerFieldName.
	 */
	public static int getCustomerFieldLength (int index) {
		return index < customerTable.size() ? customerTable.get(index).length : 0;
	}

	public static String getCustomerFieldName (int index) {
		return index < customerTable.size() ? customerTable.get(index).name : "";
	}

	/**
	 * Reads and parses all stored records once; later reads work on the list, not on preferences.
	 */
	public MealDocumentationHelper(Context context) {
		this.context = context;

		SharedPreferencesManager preferences = new SharedPreferencesManager(context);
		String rawMealDocumentations = preferences.loadMealDocumentations();

		Gson gson = new GsonBuilder().create();
		MealDocumentation[] mealDocumentations = gson.fromJson(rawMealDocumentations, MealDocumentation[].class);
		mealDocumentationList = new LinkedList<MealDocumentation>(Arrays.asList(mealDocumentations));
	}
	
	/**
	 * Finds the first record whose check number matches. With makeGet the caller gets a clone, or
	 * a new record that is not added to the list, so edits reach the list only through
	 * saveMealDocumentation; without makeGet the live list element or null is returned. If clone
	 * throws CloneNotSupportedException, the live element is returned.
	 */
	private MealDocumentation getMealDocumentation (String gcNo, boolean makeGet) {
		MealDocumentation mealDocumentation = null;
		for (MealDocumentation md: mealDocumentationList) {
			if (md.getGc().contentEquals(gcNo)) {
				mealDocumentation = md;
				break;
			}
		}

		if (mealDocumentation == null && makeGet) {
			mealDocumentation = new MealDocumentation(gcNo);
		} else if (makeGet) {
			try {
				mealDocumentation = (MealDocumentation)mealDocumentation.clone();
			} catch (CloneNotSupportedException e) {}
		}

		return mealDocumentation;
	}

	public MealDocumentation getMealDocumentation (long gcNo) {
		return getMealDocumentation(String.valueOf(gcNo));
	}

	public MealDocumentation getMealDocumentation (String gcNo) {
		return getMealDocumentation(gcNo, true);
	}

	/**
	 * Only the address is copied onto the stored record, which is created and appended when
	 * missing; the modification time is reset to now, restarting the eight-hour expiry.
	 */
	public void saveMealDocumentation (MealDocumentation mealDocumentation) {
		MealDocumentation updateMealDocumentation = getMealDocumentation(mealDocumentation.getGc(), false);

		if (updateMealDocumentation == null) {
			updateMealDocumentation = new MealDocumentation(mealDocumentation.getGc());
			mealDocumentationList.add(updateMealDocumentation);
		}

		updateMealDocumentation.setAddress(mealDocumentation.getAddress());
		updateMealDocumentation.setModified(new Date());

		saveAll();
	}

	public void removeMealDocumentation (long gcNo) {
		removeMealDocumentation(String.valueOf(gcNo));
	}

	public void removeMealDocumentation (String gcNo) {
		removeMealDocumentation(gcNo, true);
	}

	/**
	 * Removes only the first matching record, and writes to preferences only when something was
	 * removed and save is set.
	 */
	private boolean removeMealDocumentation (String gcNo, boolean save) {
		boolean removed = false;

		for (Iterator<MealDocumentation> iterator = mealDocumentationList.iterator(); iterator.hasNext(); ) {
			if (iterator.next().getGc().contentEquals(gcNo)) {
				removed = true;
				iterator.remove();
				break;
			}
		}

		if (removed && save) {
			saveAll();
		}

		return removed;
	}

	/**
	 * Serializes the whole list and overwrites the stored JSON each time.
	 */
	private void saveAll () {
		Gson gson = new GsonBuilder().create();
		String rawMealDocumentations = gson.toJson(mealDocumentationList);

		SharedPreferencesManager preferences = new SharedPreferencesManager(context);
		preferences.saveMealDocumentations(rawMealDocumentations);
	}

	public void syncWithGcs () {

		if (mealDocumentationList.size() > 0) {
			long currentTime = new Date().getTime();

			DbOgc dbOgc = new DbOgc(context);
			for (Iterator<MealDocumentation> iterator = mealDocumentationList.iterator(); iterator.hasNext(); ) {
				MealDocumentation mealDocumentation = iterator.next();
				// 8 * 60 * 60 * 1000 = 28,800,000 ms, so a record modified eight or more hours ago
				// is dropped.
				if (currentTime - mealDocumentation.getModified().getTime() >= 8 * 60 * 60 * 1000) {
					iterator.remove();
					continue;
				}

				// Records whose check no longer exists in the database are dropped.
				Ogc ogc = dbOgc.getOneByNo(Integer.parseInt(mealDocumentation.getGc()));
				if (ogc == null) {
					iterator.remove();
					continue;
				}

				double total = Double.parseDouble(ogc.getTotal());
				// A stored total of 12.00 stays against a check total of 12.99 but is removed
				// against 13.00.
				if (Math.abs(total - mealDocumentation.getTotal()) >= 1.0) {
					iterator.remove();
					continue;
				}
			}

			// Written once after the pass; nothing is written when the list is empty.
			saveAll();
		}

	}

	/**
	 * Applies the same expiry and total checks to one check, using the supplied total string; if
	 * that string cannot be parsed the record is kept. Removal goes through
	 * removeMealDocumentation, which saves.
	 */
	public void syncGc (long gcNo, String value) {
		MealDocumentation mealDocumentation = getMealDocumentation(String.valueOf(gcNo), false);
		if (mealDocumentation != null) {
			long currentTime = new Date().getTime();
			if (currentTime - mealDocumentation.getModified().getTime() >= 8 * 60 * 60 * 1000) {
				removeMealDocumentation(gcNo);
			} else {
				try {
					double total = Double.parseDouble(value);
					if (Math.abs(total - mealDocumentation.getTotal()) >= 1.0) {
						removeMealDocumentation(gcNo);
					}
				} catch (Throwable t) {}
			}
		}
	}

	public void updateTotal (long gcNo, String total) {
		updateTotal (String.valueOf(gcNo), total);
	}

	/**
	 * Changes the live list element directly, then saves; an unknown check number is ignored and
	 * no record is created.
	 */
	public void updateTotal (String gcNo, String total) {
		MealDocumentation mealDocumentation = getMealDocumentation(gcNo, false);
		if (mealDocumentation != null) {
			mealDocumentation.setTotal(total);
			saveAll();
		}
	}

	/**
	 * Returns false when no media status with this number is found.
	 */
	public boolean showMealDocumentationActivity (int mediaStatusNo, boolean isTotalTransaction) {
		DbMediaStatus dbMediaStatus = new DbMediaStatus(context);
		MediaStatus mediaStatus = dbMediaStatus.getOne(mediaStatusNo);
		if (mediaStatus != null) {
			return showMealDocumentationActivity(mediaStatus, isTotalTransaction);
		}

		return false;
	}

	public boolean showMealDocumentationActivity (MediaStatus mediaStatus, boolean isTotalTransaction) {
		SharedPreferencesManager preferences = new SharedPreferencesManager(context);
		// Requires a media status with a limit, the feature enabled and a non-empty customer
		// table.
		if (!mediaStatus.hasLimit() || !preferences.loadMealDocumentationAvailable()) {
			return false;
		}

		if (customerTable == null || customerTable.size() <= 0) {
			return false;
		}
		
		long selectedGcNo = preferences.loadSelectedGCNo();

		double limit = mediaStatus.getLimitAsDouble();
		// A record for the selected check that is not empty always requires the screen; a missing
		// record yields a fresh one here that is not added to the list.
		if (!getMealDocumentation(selectedGcNo).isEmpty()) {
			return true;
		}
		
		TotalPriceHelper totalPriceHelper = new TotalPriceHelper(context);
		// A total transaction uses the receipt sum from TotalPriceHelper; otherwise the current
		// total plus the stored deposit is used.
		double price = isTotalTransaction ? totalPriceHelper.calculateAllReceiptPrice(3) : totalPriceHelper.calculateTotalPrice() + preferences.loadDeposit();
		// The screen is needed only when the limit is positive and the price reaches it: limit 50
		// with price 49.99 gives false, price 50 gives true, and a zero limit always gives false.
		if (!(price >= limit) || !(limit > 0)) {
			return false;
		}
		
		return true;
	}

}
