/*
 * Before each test the app runs in demo mode with operator 1 signed in and table 7 open. Each test
 * then hands hand-written register JSON to a message class's setJsonString, which stores it, and
 * asks a helper to work on what was stored. The demo data supplies what the messages leave out,
 * such as PLU 41 and discount 1. Private helpers build the modifier message, book a discount,
 * build weekday flags and check an add-table refusal field by field.
 */
package de.miritra.duratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.msgclass.MCDiscounts;
import de.miritra.duratec.entity.msgclass.MCModifier;
import de.miritra.duratec.entity.msgclass.MCPlus;
import de.miritra.duratec.ui.adapteritems.ModifierItem;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.AddTableHelper;
import de.miritra.duratec.util.helper.AddTableValidation;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.DiscountHelper;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;

/**
 * The rules the ordering jobs rest on, on the demo master data plus register messages: totals with
 * modifiers and discounts, discount amounts, the add-table refusals and modifier time windows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingRulesTest {

    /**
     * Reassigned by demoTableOpen before every test, so each test uses the context of its own run.
     */
    private Context context;

    @Before
    public void demoTableOpen() {
        context = RuntimeEnvironment.getApplication();
        DemoHelper demo = new DemoHelper(context);
        demo.activate();
        demo.signIn(1);
        // The guest check number is saved before openCG, which the tests rely on to make table 7
        // the open one.
        new SharedPreferencesManager(context).saveSelectedGCNo(7);
        demo.openCG();
    }

    @Test
    public void discountsFromTheRegisterAreStoredAndPriced() {
        // The message holds only discounts 2 to 5. Number 1, priced below, is expected from the
        // demo data, so storing these must leave it in place.
        new MCDiscounts(context).setJsonString("{\"msgClass\":\"DISCOUNTS\",\"ErrCode\":\"0\",\"MD_Discounts\":["
                + "{\"No\":2,\"Name\":\"Service\",\"Type\":2,\"Value\":\"15\"},"
                + "{\"No\":3,\"Name\":\"Voucher\",\"Type\":3,\"Value\":\"2.50\"},"
                + "{\"No\":4,\"Name\":\"Delivery\",\"Type\":4,\"Value\":\"1.20\"},"
                + "{\"No\":5,\"Name\":\"Tip\",\"Type\":5,\"Value\":\"1.00\"}]}");
        DbDiscount discounts = new DbDiscount(context);
        DiscountHelper helper = new DiscountHelper(context);

        assertEquals("Voucher", discounts.getOneByNumber(3).getName());
        assertNull(discounts.getOneByNumber(9));
        List<Integer> selectable = new ArrayList<>();
        for (Discount discount : discounts.getAllActivatable()) {
            selectable.add(discount.getNo());
        }
        // Number 5 is stored, yet the expected list stops at 4: the Tip entry is not offered for
        // selection.
        assertEquals(List.of(1, 2, 3, 4), selectable);

        // 10 % and 15 % of 19.99, rounded to cents
        assertEquals(-2.0, helper.calculatePrice("19.99", discounts.getOneByNumber(1)), 0);
        // 15 % of 19.99 is 2.9985, which rounds to 3.00 and comes back positive. The 10 % line
        // above gives 1.999, which rounds to 2.00 and comes back negative.
        assertEquals(3.0, helper.calculatePrice("19.99", discounts.getOneByNumber(2)), 0);
        // Fixed amounts ignore the base: the Voucher comes back as -2.50, and Delivery and Tip
        // come back as their own positive values.
        assertEquals(-2.5, helper.calculatePrice("19.99", discounts.getOneByNumber(3)), 0);
        assertEquals(1.2, helper.calculatePrice("19.99", discounts.getOneByNumber(4)), 0);
        assertEquals(1.0, helper.calculatePrice("19.99", discounts.getOneByNumber(5)), 0);
    }

    @Test
    public void receiptTotalTakesModifiersAndDiscounts() {
        // A single article, Steak number 50 at 20.00. The bread roll, PLU 41, is not in this
        // message and comes from the demo data.
        new MCPlus(context).setJsonString("{\"msgClass\":\"PLUS\",\"ErrCode\":0,\"MD_PLUs\":[{\"No\":50,\"Name\":\"Steak\","
                + "\"Price1\":\"20.00\",\"PriceType\":0,\"Cond\":0,\"Modifier\":\"111\",\"Menu\":0,\"SelWin\":[],"
                + "\"Price\":[\"20.00\"],\"Names\":[],\"Links\":[]}]}");
        modifiers("{\"No\":3,\"Name\":\"Staff\",\"Type\":2,\"Effect\":1,\"Value\":\"20\"}");
        new MCDiscounts(context).setJsonString("{\"msgClass\":\"DISCOUNTS\",\"ErrCode\":0,\"MD_Discounts\":["
                + "{\"No\":3,\"Name\":\"Voucher\",\"Type\":3,\"Value\":\"2.50\"}]}");
        ModifierHelper modifierHelper = new ModifierHelper(context);
        BookingHelper booking = new BookingHelper(context);
        TotalPriceHelper total = new TotalPriceHelper(context);
        DbPlu plus = new DbPlu(context);

        // The modifier is selected and saved before any booking, so it is pending when the steak
        // is booked.
        ModifierItem staff = modifierHelper.getSingleModifierItem(new DbModifier(context).getOneByNumber(3));
        staff.setIsSelected(true);
        modifierHelper.saveModifierSingleData(staff);
        // 2 steaks at 20 % off, then a bread roll that the used-up modifier no longer touches
        booking.addReceipt(-1, plus.getOne(50L), null, null, 1, "", null, false);
        booking.addReceipt(-1, plus.getOne(41L), null, null, 0, "", null, false);
        // Worked: 2 × 20.00 less 20 % is 32.00, and the remaining 0.80 is the roll's price, the
        // same step seen again at the last assert.
        assertEquals(32.80, total.calculateTotalPrice(), 0.001);

        bookDiscount(1);
        // Discount 1 takes 10 % of 32.80, which is 3.28, leaving 29.52.
        assertEquals(29.52, total.calculateTotalPrice(), 0.001);
        bookDiscount(3);
        // The Voucher subtracts a flat 2.50: 29.52 - 2.50 = 27.02.
        assertEquals(27.02, total.calculateTotalPrice(), 0.001);
        // a line after the 10 % discount is not part of its base
        booking.addReceipt(-1, plus.getOne(41L), null, null, 0, "", null, false);
        // Only the roll's 0.80 is added. Had it joined the 10 % base, the total would be 0.08
        // lower, at 27.74.
        assertEquals(27.82, total.calculateTotalPrice(), 0.001);
    }

    @Test
    public void addTableRefusesMissingOrZeroNumbersAndTooManyGuests() {
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        // A maximum of 10 is saved, yet 10 guests are refused and 9 allowed below, so the limit is
        // exclusive; the message quotes it as >9.
        preferences.saveMaxGuestCount(10);
        AddTableHelper helper = new AddTableHelper(context);
        String tableZero = "The table number must not be 0 or start with 0.";
        String tooMany = "A guest count of >9 is not allowed.";
        String zeroGuests = "A guest count of 0 is not allowed.";

        assertRefused(helper.validateInput("", "2"), "Please fill in all fields.", 0);
        assertRefused(helper.validateInput("0", "2"), tableZero, 0);
        // A leading zero counts as a zero table number, so 07 is refused like 0.
        assertRefused(helper.validateInput("07", "2"), tableZero, 0);
        assertRefused(helper.validateInput("7", "10"), tooMany, 0);
        // While guest counting is off, an empty guest field passes.
        assertTrue(helper.validateInput("7", "").isValid());
        assertTrue(helper.validateInput("7", "9").isValid());

        preferences.saveIsGuestCountActive(true);
        // Once guest counting is on, an empty guest field is the only refusal here that carries
        // error number 501; all the others carry 0.
        assertRefused(helper.validateInput("7", ""), "Please enter the number of guests.", 501);
        assertRefused(helper.validateInput("7", "0"), zeroGuests, 0);
        assertRefused(helper.validateInput("7", "03"), zeroGuests, 0);
        assertRefused(helper.validateInput("7", "10"), tooMany, 0);
        assertTrue(helper.validateInput("7", "9").isValid());
    }

    @Test
    public void modifierTimesFollowWeekdayAndTimeOfDay() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // the windows below need a minute before and after now on the same day: wait out midnight
        while (minute < 2 || minute > 23 * 60 + 57) {
            Thread.sleep(10000);
            now = Calendar.getInstance();
            minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        }
        // Maps Calendar's Sunday-first values 1 to 7 onto Monday-first 0 to 6: Monday (2) gives 0
        // and Sunday (1) gives 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // A window from midnight to one minute before now, so it has just closed; at 14:30 it is
        // 00:00,14:29.
        String closed = String.format(Locale.ROOT, "00:00,%02d:%02d,", (minute - 1) / 60, (minute - 1) % 60);
        modifiers("{\"No\":4,\"Name\":\"Today\",\"Type\":2,\"Effect\":1,\"Value\":\"10\",\"Times\":[\"00:00,23:59," + days(today, true) + "\"]}",
                "{\"No\":5,\"Name\":\"Other days\",\"Type\":2,\"Effect\":1,\"Value\":\"10\",\"Times\":[\"00:00,23:59," + days(today, false) + "\"]}",
                "{\"No\":6,\"Name\":\"Closed\",\"Type\":2,\"Effect\":1,\"Value\":\"10\",\"Times\":[\"" + closed + "1111111\"]}",
                "{\"No\":7,\"Name\":\"Empty\",\"Type\":2,\"Effect\":1,\"Value\":\"10\",\"Times\":[\"00:00,00:00,1111111\"]}",
                "{\"No\":8,\"Name\":\"Second window\",\"Type\":2,\"Effect\":1,\"Value\":\"10\",\"Times\":[\"" + closed + "1111111\",\"00:00,23:59,1111111\"]}",
                "{\"No\":9,\"Name\":\"Any time\",\"Type\":2,\"Effect\":1,\"Value\":\"10\"}");
        ModifierHelper helper = new ModifierHelper(context);

        // Today-only and other-days-only differ only in their day flags, so these two asserts
        // check the weekday test.
        assertTrue(helper.checkForModifierTimes(4));
        assertFalse(helper.checkForModifierTimes(5));
        assertFalse(helper.checkForModifierTimes(6));
        assertFalse(helper.checkForModifierTimes(7));
        // One open window among several is enough, even when the first one has closed.
        assertTrue(helper.checkForModifierTimes(8));
        assertTrue(helper.checkForModifierTimes(9));
    }

    // ---------------------------------------------------------------------------------------------

    /** The register's modifier list, stored as MCModifier stores it. */
    private void modifiers(String... entries) {
        // Wraps the entries in one MD_Modifier array, so each call sends the whole list at once.
        new MCModifier(context).setJsonString("{\"msgClass\":\"DISCOUNTS\",\"ErrCode\":0,\"MD_Modifier\":["
                + String.join(",", entries) + "]}");
    }

    /** Books the discount as the modifier screen's confirm does. */
    private void bookDiscount(int number) {
        // Walks the discount helper's modifier items, selects each discount with the given number
        // and saves it through a new ModifierHelper, the same save path used for modifier 3.
        for (ModifierItem item : new DiscountHelper(context).getAllModifierItems()) {
            if (item.isDiscount() && item.getDiscount().getNo() == number) {
                item.setIsSelected(true);
                new ModifierHelper(context).saveModifierSingleData(item);
            }
        }
    }

    /** Seven day flags, Monday first: only this day on, or every day but this one. */
    private static String days(int day, boolean only) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Worked: day 2 with only true gives 0010000, and with only false gives 1101111.
            days.append((i == day) == only ? '1' : '0');
        }
        return days.toString();
    }

    /**
     * Checks all three fields, so a refusal with the right text but the wrong error number still
     * fails.
     */
    private static void assertRefused(AddTableValidation result, String message, int number) {
        assertFalse(result.isValid());
        assertEquals(message, result.getErrorMessage());
        assertEquals(number, result.getErrorNumber());
    }
}
