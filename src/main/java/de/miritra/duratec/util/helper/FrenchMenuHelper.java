package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbFmPluLink;
import de.miritra.duratec.database.dbentity.DbFrenchmenu;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Frenchmenu;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for french menus.
 *
 */
public class FrenchMenuHelper {
	
	private Context mContext;
	
	public FrenchMenuHelper(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Get the index of which to start french menu
	 * @return lowest last group number of all french menus plus one
	 */
	public int getStartGroupIndex() {
		DbReceipt dbReceipt = new DbReceipt(mContext);
		
		List<Receipt> listReceipt = new ArrayList<Receipt>();
		// Receipts from both getAllFrenchMenu lists are merged. Every caller here works on this
		// combined set.
		listReceipt.addAll(dbReceipt.getAllFrenchMenu(0));
		listReceipt.addAll(dbReceipt.getAllFrenchMenu(1));
		
		DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
		
		int startIndex = 0;
		for (int i = 0; i < listReceipt.size(); i++) {
			
			List<ReceiptFmGroup> listReceiptFmGroup = dbReceiptFmGroup.getAllFromReceiptId(listReceipt.get(i).getId());
			int grpno;
			if(listReceiptFmGroup.size() == 0) {
				grpno = 0;
			} else {
				// The grpno of the last group in list order is used. A receipt without groups
				// counts as 0.
				grpno = listReceiptFmGroup.get(listReceiptFmGroup.size()-1).getGrpno();
			}
			
			// This keeps the smallest such grpno over all receipts. With no receipts the method
			// returns 1. Example: last grpnos 2 and 3 give 3.
			if(i == 0 || grpno < startIndex) {
				startIndex = grpno;
			}
			
		}
		
		return startIndex+1;
	}
	
	/**
	 * Get all french menus which are unfinished
	 * 
	 * @return unfinished french menus
	 */
	public List<Receipt> getAllValidFrenchMenus() {
		
		DbReceipt dbReceipt = new DbReceipt(mContext);
		
		List<Receipt> listReceipt = new ArrayList<Receipt>();
		listReceipt.addAll(dbReceipt.getAllFrenchMenu(0));
		listReceipt.addAll(dbReceipt.getAllFrenchMenu(1));
		
		DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
		
		List<Receipt> listValidReceipt = new ArrayList<Receipt>();
		for (int i = 0; i < listReceipt.size(); i++) {
			Receipt receipt = listReceipt.get(i);
			// Only the exact string "0" is skipped.
			if(receipt.getFactor().contentEquals("0")) {
				// Ignore
			} else {
				
				List<ReceiptFmGroup> listReceiptFmGroup = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
				
				// A menu counts as unfinished while it has fewer groups than slots. A receipt
				// whose PLU is missing needs 0 groups, so it is never listed.
				if(listReceiptFmGroup.size() >= getNumberOfMenuGroups(receipt)) {
					// Ignore
				} else {
					listValidReceipt.add(receipt);
				}
			}
		}
		
		return listValidReceipt;
		
	}
	
	/**
	 * Get number of palettes an item has
	 * 
	 * @param receipt to check
	 * @return number of palettes
	 */
	public int getNumberOfMenuGroups(Receipt receipt) {
		
		DbPlu dbPlu = new DbPlu(mContext);
		DbFmPluLink dbFmPluLink = new DbFmPluLink(mContext);
		
		Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));
		
		int count = 0;
		if(plu != null) {
			
			// Slots 1 to 4 are checked. A slot counts when it has at least one linked PLU, so the
			// result is 0 to 4.
			for (int i = 1; i <= 4; i++) {
				
				if(dbFmPluLink.getAllPluForMenu(plu.getMenu(), i).size() > 0) {
					
					count++;
					
				}
				
			}
			
		}	
		
		return count;
		
	}
	
	/**
	 * Sort french menus by the number of booked groups
	 * 
	 * @return sorted list
	 */
	public List<Receipt> getSortedFrenchMenus() {
		List<Receipt> listMenus = getAllValidFrenchMenus();
		List<Receipt> listReturn = new ArrayList<Receipt>();
		
		DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
		
		// Menus are bucketed by booked group count 0 to 3, keeping their order within a bucket.
		// Valid menus have fewer groups than at most four slots, so none fall outside these
		// buckets.
		for (int i = 0; i < 4; i++) {
			
			for(int i2 = 0; i2 < listMenus.size(); i2++) {
				
				Receipt receipt = listMenus.get(i2);
				
				if(receipt.getFactor().contentEquals("0")) {
					// Ignore
				} else {
					
					List<ReceiptFmGroup> listReceiptFmGroup = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
					
					if(listReceiptFmGroup.size() == i) {
						listReturn.add(receipt);
					}
					
				}
				
			}
			
		}
		
		return listReturn;
	}
	
	/**
	 * Check if there is a valid french menu booking already.
	 * 
	 * @return validation of french menu booking
	 */
	public boolean checkIfFrenchMenuBookingIsValid() {
		
		if(getAllValidFrenchMenus().size() > 0) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Get all palette names.
	 * 
	 * @return list of palette names
	 */
	public List<String> getAllGroupNames() {
		
		List<String> list = new ArrayList<String>();
		
		DbFrenchmenu dbFrenchmenu = new DbFrenchmenu(mContext); 
		List<Frenchmenu> listFrenchMenu = dbFrenchmenu.getFrenchmenuList();
		
		// At least four french menu entries must exist, or get throws IndexOutOfBoundsException.
		for (int i = 0; i < 4; i++) {
		
			list.add(listFrenchMenu.get(i).getGrpname());
			
		}
		
		return list;
		
	}
	
	/**
	 * Save single course changes of french menu
	 * 
	 * @param receiptFmGroup to add course changes
	 */
	public void setCourseModifierToFMGroup(ReceiptFmGroup receiptFmGroup) {
	
		DbModifierSelected dbModiferSelected = new DbModifierSelected(mContext);
		
		DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(mContext);
		List<ModifierSelected> list = dbModiferSelected.getAll();
		
		for (int i = 0; i < list.size(); i++) {
			ModifierSelected modifierSelected = list.get(i);
			// Only type 9 selections are copied, as "M" additions with price "0" tied to this
			// group. Calling this twice inserts them twice.
			if(modifierSelected.getType()==ModifierHelper.MODIFIER_TYPE_SORT_GROUP_SHIFT) {
				// Course Modifier Changes
				ReceiptFmGroupAddition receiptFmGroupAddition = new ReceiptFmGroupAddition("M", modifierSelected.getNo(), modifierSelected.getValue(), "0", receiptFmGroup.getId(), 1);
				dbReceiptFmGroupAddition.insert(receiptFmGroupAddition);
			}
		}
		
	}
	
	/**
	 * Get a list of all french menus which have groups that are not old bookings
	 * 
	 * @return list of touched french menu
	 */
	public List<Receipt> getAllOldFrenchmenuesWithNewBookings() {
		
		DbReceipt dbReceipt = new DbReceipt(mContext);
		DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(mContext);
		
		List<Receipt> listReceiptAll = dbReceipt.getAllFrenchMenu(0);
		
		List<Receipt> listReceiptReturn = new ArrayList<Receipt>();
		for (int i = 0; i < listReceiptAll.size(); i++) {
			
			Receipt receipt = listReceiptAll.get(i);
			
			boolean add = false;
			
			List<ReceiptFmGroup> list = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
			
			for (int i2 = 0; i2 < list.size(); i2++) {
				
				ReceiptFmGroup receiptFmGroup = list.get(i2);
				// One group with isOldBooking 0 is enough to list the receipt. Only
				// getAllFrenchMenu(0) is scanned.
				if(receiptFmGroup.isOldBooking() == 0) {
					add = true;
				}
				
			}
			
			if(add) {
				listReceiptReturn.add(receipt);
			}
			
		}
		
		return listReceiptReturn;
		
	}
	
	/**
	 * Check if a pluList contains a menu option
	 * 
	 * @param pluList to check
	 * @return true if any plu has a menu
	 */
	public boolean checkIfPluListContainsMenu(List<Plu> pluList) {
		
		for (int i = 0; i < pluList.size(); i++) {
			// An empty list returns false.
			if(pluList.get(i).getMenu() > 0) {
				return true;
			}
		}
		
		return false;
		
	}
	
}
