package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A coupon chosen from the payment screen's coupon list is checked and taken off the total. */
@RunWith(RobolectricTestRunner.class)
public class CouponsJobTest extends PaymentHarness {

    /** Coupons button, the list, the coupon with this title: back on the payment screen. */
    private PaymentActivity chooseCoupon(PaymentActivity pay, String title) {
        click(pay.getWindow().getDecorView(), R.id.coupons);
        // The list covers the payment screen, so the screen is paused and stopped, as on a device.
        payment.pause().stop(); // the list covers the payment screen until it brings it back to the front
        Intent list = shadowOf(pay).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), list.getComponent().getClassName());
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, list).setup().get();
        ListView lv = coupons.findViewById(R.id.ListView01);
        ListAdapter items = lv.getAdapter();
        int position = 0;
        while (!title.equals(items.getItem(position))) position++;
        lv.performItemClick(items.getView(position, null, lv), position, items.getItemId(position));
        Intent back = shadowOf(coupons).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), back.getComponent().getClassName());
        // The same payment instance comes back with the list's intent, as when it is brought to
        // the front.
        payment.newIntent(back).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return payment.get();
    }

    /** The amount of a row of the payment screen's totals, e.g. "Discount:". */
    private static double total(PaymentActivity pay, String title) {
        TableLayout rows = (TableLayout) ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.payment_subtotal)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TableRow row = (TableRow) rows.getChildAt(i);
            if (title.contentEquals(((TextView) row.getChildAt(0)).getText())) return amount(row.getChildAt(1));
        }
        // Fails when no totals row carries this title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aPercentCouponComesOffTheTotal() {
        PaymentActivity pay = checkout();
        double subtotal = total(pay, "Subtotal:");
        double before = total(pay, "Total:");

        pay = chooseCoupon(pay, "10% Off");

        // the screen shows cents
        assertEquals(0.10 * subtotal, total(pay, "Discount:"), 0.006);
        // Both totals are rounded to cents, so their difference can be off by up to about a cent
        // and a half.
        assertEquals(before - 0.10 * subtotal, total(pay, "Total:"), 0.016);
        assertEquals(total(pay, "Total:"), amount(pay.findViewById(18)), 0.001);
        try (SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null);
                Cursor c = db.rawQuery("SELECT amount FROM orders_coupons WHERE coupon_id = 1", null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            // The stored amount is not rounded to cents.
            assertEquals(0.10 * subtotal, c.getDouble(0), 0.0001);
        }
    }

    /** Free Drink, with a burger on the ticket: the drink's price comes off. */
    @Test
    public void theFreeDrinkTakesTheDrinksPriceOff() {
        PaymentActivity pay = checkout("1234", "Food", "Burgers", "Veggie Burger", "DONE", "Drinks", "Soft Drinks", "Cola");
        pay = chooseCoupon(pay, "Free Drink");
        BigDecimal cola = (BigDecimal) row("SELECT item_price FROM menu_items WHERE item_id = 200").get("item_price");
        assertEquals(cola.doubleValue(), total(pay, "Discount:"), 0.001);
    }

    /** Condition IA: every condition item must be on the ticket; a cola alone does not earn the free drink. */
    @Test
    public void aCouponWhoseItemsAreMissingIsRefused() {
        backOffice.execute("UPDATE coupons_advanced SET condition_coup = 'IA' WHERE coupon_id = 3");
        PaymentActivity pay = checkout();
        double before = total(pay, "Total:");

        pay = chooseCoupon(pay, "Free Drink");

        answer(dialogSaying("The customer did not get all required items for that coupon"), DialogInterface.BUTTON_NEGATIVE);
        // A refused coupon leaves no discount and the total unchanged.
        assertEquals(0.0, total(pay, "Discount:"), 0.001);
        assertEquals(before, total(pay, "Total:"), 0.001);
    }

    /** A coupon that needs a manager is refused to an employee without coupon rights, whichever coupon comes first. */
    @Test
    public void aManagersCouponIsRefusedWithoutCouponRights() {
        // This takes away coupon rights from the employee who logs in below.
        backOffice.execute("UPDATE employees SET coupon = 'N' WHERE employee_id = 2");
        PaymentActivity pay = checkout("2222");

        pay = chooseCoupon(pay, "Free Drink");

        answer(dialogSaying("You do not have this privilege"), DialogInterface.BUTTON_NEGATIVE);
        // A refused coupon leaves no orders_coupons row.
        try (SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null);
                Cursor c = db.rawQuery("SELECT * FROM orders_coupons", null)) {
            assertEquals(0, c.getCount());
        }
    }
}
