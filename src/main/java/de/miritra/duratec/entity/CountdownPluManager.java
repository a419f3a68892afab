/*
 * Keeps process-wide remaining counts per PLU number and decides whether a booking may lower them.
 * A live map and a backup map are filled together, bookings change only the live map, and the
 * resetHashMap methods restore it from the backup. A shared flag set by reduceCountdownPossible
 * can block later bookings. Repeat-booking checks run on a third, temporary map so the live counts
 * stay untouched.
 */
package de.miritra.duratec.entity;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPluLink;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.ui.adapteritems.AdditiveItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountdownPluManager {

    private static CountdownPluManager INSTANCE = null;
    /**
     * Live counts; a PLU with no key here is not counted down.
     */
    private HashMap<Long, Integer> countdownPlus;
    /**
     * Counts as loaded, used to restore the live map.
     */
    private HashMap<Long, Integer> backupCountdownPlus;
    private HashMap<Long, Integer> tempCountDown;
    /**
     * While false, every non-undo bookCountdownPlu call is refused until reduceCountdownPossible
     * passes all linked PLUs or reset runs.
     */
    private boolean bookingPossible;

    private CountdownPluManager() {
        countdownPlus = new HashMap<>();
        backupCountdownPlus = new HashMap<>();
        tempCountDown = new HashMap<>();
        bookingPossible = true;
    }

    public synchronized static CountdownPluManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CountdownPluManager();

        return INSTANCE;
    }

    /**
     * Writes the same value into both maps; PLUs not in the list keep their existing entries.
     */
    public void setCountdownPlus(List<CountdownPlu> counts) {
        for (CountdownPlu plu : counts) {
            countdownPlus.put(plu.getPluNo(), plu.getCount());
            backupCountdownPlus.put(plu.getPluNo(), plu.getCount());
        }
    }

    public void reset() {
        countdownPlus.clear();
        backupCountdownPlus.clear();
        tempCountDown.clear();
        bookingPossible = true;
    }

    public HashMap<Long, Integer> getCountdownPlus() {
        return countdownPlus;
    }

    /**
     * Precondition: the PLU has an entry (see isCountdownPlu), otherwise unboxing null throws
     * NullPointerException.
     */
    public int getOneItemCount(Long pluNo) {
        return countdownPlus.get(pluNo);
    }

    /**
     * A negative factor gives units back. Undo bookings skip the check, so they apply even while
     * bookingPossible is false. Example: count 3, factor 2 leaves 1; factor 4 is refused since 3 -
     * 4 < 0.
     */
    public void bookCountdownPlu(Long pluNo, int factor, boolean isUndoBooking) {
        if (countdownPlus.get(pluNo) == null)
            return;

        if (isCountdownPluBookingPossible(pluNo, factor) || isUndoBooking) {
            countdownPlus.put(pluNo, countdownPlus.get(pluNo) - factor);
        }
    }

    /**
     * Allows the booking when no PLU is configured or this PLU has no entry; otherwise only if the
     * count stays at zero or above, or the factor is negative. Example: count 0, factor -1 passes.
     */
    private boolean isCountdownPluBookingPossible(Long pluNo, int factor) {
        if (!bookingPossible)
            return false;
        else if (!countdownPluConfigured())
            return true;
        else {
            if (countdownPlus.get(pluNo) == null)
                return true;
            else
                return (countdownPlus.get(pluNo) - factor) >= 0 || factor < 0;
        }
    }

    /**
     * Checks the PLUs linked to the selected PLU first.
     * If booking is not possible for one of them, booking is blocked.
     * Otherwise the selected PLU itself is checked, same as isCountdownPluBookingPossible().
     */
    public boolean reduceCountdownPossible(Long pluNo, int factor, Context context) {
        // The first linked PLU that would drop below zero sets bookingPossible to false, which
        // also blocks later bookCountdownPlu calls until a later call here passes.
        DbPluLink dbPluLink = new DbPluLink(context);
        List<PluLink> pluLinks = dbPluLink.getAllByNo(pluNo);
        for (PluLink pluLink : pluLinks) {
            if (!isCountdownPluBookingPossible(pluLink.getNo(), factor)) {
                bookingPossible = false;
                return false;
            }
        }
        // Lifts a block left by an earlier failed check before testing the selected PLU itself.
        bookingPossible = true;
        return isCountdownPluBookingPossible(pluNo, factor);
    }

    public void rollbackCountdownInAdditive(List<AdditiveItem> additiveItems) {
        for (AdditiveItem i : additiveItems) {
            // The negated factor, booked as an undo, returns the units regardless of limits.
            bookCountdownPlu(i.getPlu().getNo(), -i.getFactor(), true);
        }
    }

    public void removeCountdownPluFromSub(List<Long> pluList, int factor) {
        // Books only even positions; for the list [a, b, c] that is a and c.
        for (int i = 0; i < pluList.size(); i++) {
            if (i % 2 == 0) {
                bookCountdownPlu(pluList.get(i), factor, false);
            }
        }
    }

    public void resetHashMap(List<Receipt> allSend) {
        // Restores the loaded counts, then books every sent receipt again, so the live map
        // reflects only what is already sent; a non-numeric factor throws NumberFormatException.
        countdownPlus.putAll(backupCountdownPlus);
        for (Receipt r : allSend) {
            bookCountdownPlu(r.getNo(), Integer.parseInt(r.getFactor()), false);
        }
    }

    public void resetHashMapAfterError() {
        countdownPlus.putAll(backupCountdownPlus);
    }

    public boolean isCountdownPlu(Long pluNo) {
        return countdownPlus.get(pluNo) != null;
    }

    public boolean showPluCount(Long pluNo) {
        // Same precondition as getOneItemCount; true when fewer than 10 remain.
        return countdownPlus.get(pluNo) < 10;
    }

    public boolean countdownPluConfigured() {
        // An empty map means countdown is off, and then every booking passes unless
        // bookingPossible is false.
        return countdownPlus.size() != 0;
    }

    //------------------TABLE BOOKING COUNTCHECK---------------------------
    private boolean repeatCheckAddition(List<ReceiptAddition> additionList, int factor, Context context) {
        // Recurses into sent sub-additions and counts only leaves; returns false at the first leaf
        // that goes below zero, leaving tempCountDown partly reduced.
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        for (ReceiptAddition a : additionList) {
            List<ReceiptAddition> allSend = dbReceiptAddition.getAllSend(a.getId(), a.getCategory());
            if (allSend.size() > 0) {
                if (repeatCheckAddition(allSend, factor, context) == false)
                    return false;
            } else {
                if (!reduceRepeatCountdownPossible(Long.valueOf(a.getNo()), factor)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean repeatFmGroup(List<ReceiptFmGroup> fmGroupList, int factor, Context context) {
        // Each group is checked through its additions if it has any, otherwise through its own PLU
        // number.
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
        List groupAdditions = new ArrayList<>();

        for (ReceiptFmGroup f : fmGroupList) {
            List<ReceiptFmGroupAddition> allFromReceiptId = dbReceiptFmGroupAddition.getAllFromReceiptId(f.getId(), 0);
            if (allFromReceiptId.size() > 0) {
                groupAdditions.clear();
                groupAdditions.addAll(allFromReceiptId);
                if (repeatCheckAddition(groupAdditions, factor, context) == false)
                    return false;
            } else {
                if (!reduceRepeatCountdownPossible(f.getNo(), factor)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Checks, if booking is possible and returns result. also writes in temporary hashmap.
     */
    private boolean reduceRepeatCountdownPossible(Long pluNo, int factor) {
        // PLUs without an entry always pass. A negative result is still stored: count 1, factor 2
        // stores -1 and returns false.
        if (tempCountDown.get(pluNo) != null) {
            tempCountDown.put(pluNo, tempCountDown.get(pluNo) - factor);
            return tempCountDown.get(pluNo) >= 0;
        }
        return true;
    }

    /**
     * Checks against a temporary copy of the current counts, if booking the receipt again
     * is still possible with the count-down feature.
     * It differs, if booking includes PLUs from additions
     * or PLUs of FM groups.
     */
    public boolean checkIfRepeatBookingPossible(Receipt receipt, int factor, Context context) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);

        tempCountDown.putAll(countdownPlus);   //first copy all the current countdown plus into temporary hashmap.
        List<ReceiptAddition> additions = dbReceiptAddition.getAllSend(receipt.getId(), 0);
        List<ReceiptFmGroup> fmGroups = dbReceiptFmGroup.getAllFromReceiptId(receipt.getId());
        // The receipt's own PLU is reduced first; FM groups are checked only when the receipt has
        // no sent additions.
        if (reduceRepeatCountdownPossible(receipt.getNo(), factor)) {
            if (additions.size() > 0) {
                return repeatCheckAddition(additions, factor, context);
            } else if (fmGroups.size() > 0) {
                return repeatFmGroup(fmGroups, factor, context);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
