/*
 * Tests PaymentActivity, reached through PaymentHarness's checkout. The first test rebuilds the
 * expected total from the prices and tax rate that the back office serves; the others change
 * settings or prices before checkout. Each then enters an amount, presses Cash or Check, answers
 * the dialogs, and checks the balance view and the rows written to invoices and orders_pending.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Payment by cash and check on PaymentActivity, reached by Checkout from the order screen. */
@RunWith(RobolectricTestRunner.class)
public class CashCheckPaymentJobTest extends PaymentHarness {

    /** The order pays at its lines' prices and their sales tax: Veggie Burger with Avocado, and an Iced Tea. */
    @Test
    public void cashPaysTheOrderAtItsPricesAndTaxAndTheChangeIsShown() {
        PaymentActivity pay = checkout("1234", "Food", "Burgers", "Veggie Burger", "Avocado", "DONE", "Drinks", "Soft Drinks", "Iced Tea");
        // Subtotal is rebuilt from the served prices of item 101, option 1011 and item 201, set to
        // two decimal places.
        BigDecimal subtotal = ((BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 101"))
                .add((BigDecimal) served("SELECT option_price FROM menu_options WHERE option_id = 1011"))
                .add((BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 201")).setScale(2);
        // Tax is subtotal times taxrate over 100, rounded up to the cent: a 13.45 subtotal at rate
        // 8.25 gives 1.109625, which is charged as 1.11.
        BigDecimal tax = subtotal.multiply((BigDecimal) served("SELECT taxrate FROM menu_taxcodes WHERE taxcode_id = 1")).movePointLeft(2)
                .setScale(2, RoundingMode.CEILING);
        BigDecimal total = subtotal.add(tax);
        assertEquals(total.doubleValue(), amount(pay.findViewById(18)), 0.001);
        // $20.00 is tendered, so the change shown is 20.00 minus the total.
        press(pay, "$20.00");
        click(pay.getWindow().getDecorView(), R.id.payment_cash);

        answer(dialogSaying("$" + new BigDecimal("20.00").subtract(total)), DialogInterface.BUTTON_NEGATIVE);
        // After the change dialog is answered, the latest dialog must still be the one titled
        // Change.
        assertEquals("Change", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        // A single payment must give exactly one invoice row.
        assertEquals(1, backOffice.query("SELECT * FROM invoices").size());
        Map<String, Object> invoice = row("SELECT * FROM invoices");
        assertEquals(new BigDecimal("20.00"), invoice.get("CASH_PAID"));
        assertEquals(Arrays.asList(subtotal, tax, total), Arrays.asList(invoice.get("SUBTOTAL"), invoice.get("TAX_AMOUNT"), invoice.get("TOTAL")));
        Object orderId = invoice.get("ORDER_ID");
        assertEquals("Y", row("SELECT paid FROM orders_pending WHERE id = ?", orderId).get("paid"));
        // The local ocpos database must link the order to the invoice id that the back office
        // gave.
        try (android.database.sqlite.SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null);
                Cursor c = db.rawQuery("SELECT invoice_id FROM tablet_orders WHERE order_id = ?", new String[] {String.valueOf(orderId)})) {
            c.moveToFirst();
            assertEquals(invoice.get("INVOICE_ID").toString(), c.getString(0));
        }

        // Leaving the screen starts OrderActivity with paid set to -1; a missing extra would read
        // as the default 0, so -1 shows it was set.
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(-1, back.getIntExtra("paid", 0));
    }

    /** check_over: a check may pass the amount due by the allowance, and no more. */
    @Test
    public void aCheckMayExceedTheBalanceOnlyByTheAllowance() {
        // With a 5.00 allowance, a check for the total plus 6 is refused and one for the total
        // plus 3 is accepted.
        backOffice.setSetting("check_over_allow", "Y");
        backOffice.setSetting("check_over", "5.00");
        PaymentActivity pay = checkout();
        double total = amount(pay.findViewById(18));

        key(pay, String.format("%.2f", total + 6.00));
        click(pay.getWindow().getDecorView(), R.id.payment_check);
        answer(dialogSaying("A check can not be made out for more than the amount due + $5.00"), DialogInterface.BUTTON_NEGATIVE);
        // A refused check leaves the balance unchanged.
        assertEquals(total, amount(pay.findViewById(18)), 0.001);

        key(pay, String.format("%.2f", total + 3.00));
        click(pay.getWindow().getDecorView(), R.id.payment_check);
        dialogSaying("$3.00");
        // The 3.00 over the balance is stored in change_amt as -3.00.
        assertEquals(new BigDecimal("3.00").negate(), row("SELECT change_amt FROM invoices").get("change_amt"));
    }

    /** A part paid stays paid when the screen is left and shown again: the balance key shows the rest. */
    @Test
    public void aPartPaymentStaysOffTheBalanceWhenTheScreenResumes() {
        PaymentActivity pay = checkout();
        double total = amount(pay.findViewById(18));
        key(pay, "1.00");
        click(pay.getWindow().getDecorView(), R.id.payment_cash);
        // The payment controller from PaymentHarness pauses and resumes the screen; the balance
        // must still be the total less the 1.00 paid.
        payment.pause().resume();
        assertEquals(total - 1.00, amount(pay.findViewById(18)), 0.001);
    }

    /** A tax of whole cents is not raised a cent: a $5.50 drink at the 10 % alcohol tax pays $0.55. */
    @Test
    public void aTaxOfWholeCentsIsNotRoundedUp() {
        // item_price and all ten price columns are set to 5.50, with taxable '2', so item 200
        // costs 5.50 at that tax code whichever column the app reads.
        backOffice.execute("UPDATE menu_items SET item_price = 5.50, price1 = 5.50, price2 = 5.50, price3 = 5.50, price4 = 5.50, price5 = 5.50,"
                + " price6 = 5.50, price7 = 5.50, price8 = 5.50, price9 = 5.50, price10 = 5.50, taxable = '2' WHERE item_id = 200");
        PaymentActivity pay = checkout();
        // 5.50 times 10 % is exactly 0.55, so rounding up adds nothing: the total is 6.05, not
        // 6.06.
        assertEquals(6.05, amount(pay.findViewById(18)), 0.001);
    }
}
