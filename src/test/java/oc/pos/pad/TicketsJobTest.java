/*
 * Tests the checks of table order 1001 on TicketActivity. checksOfTable5 logs in, opens table 5,
 * waits until the order's two lines are in the local database, sends one more cola, and presses
 * Checkout. The tests then bump lines between checks, print one check or all of them into the back
 * office's print_jobs, and check out a check into PaymentActivity. Results are read from the
 * screen, from the local database held in db, and from the server.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Split checks (tickets) of a table order, from the order screen's Checkout button. */
@RunWith(RobolectricTestRunner.class)
public class TicketsJobTest extends OrderScreenSteps {
    /**
     * This field is set by checksOfTable5, so each test has to call that method before polling
     * with it.
     */
    private SQLiteDatabase db;

    /** Bob opens his table 5 (order 1001), sends it a second cola and presses Checkout: the checks screen. */
    private TicketActivity checksOfTable5() {
        OrderActivity order = login("2222");
        // The helper opens the same local "ocpos" database the app writes to, so the test can poll
        // it directly.
        db = order.openOrCreateDatabase("ocpos", 0, null);
        click(order.findViewById(R.id.linear_tables_holder), 5);
        // The table's order loads asynchronously, so the test waits until both of order 1001's
        // lines are stored locally.
        waitFor("order 1001 on the screen",
                () -> TablesJobTest.count(db, "SELECT count(*) FROM current_order_items WHERE returned_id=1001") == 2);
        // After this submit the order has three lines: 5001, 5002 and 5003.
        takeCola(order);  // a second cola sent to the order: its line 5003 is one the stand-in takes from the tablet
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Updated");
        ViewLabels.find(order.findViewById(R.id.extra1), Button.class, b -> "Checkout".contentEquals(b.getText())).performClick();
        return nextActivity(order, TicketActivity.class);
    }

    private static String latestMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The helper returns "" when no dialog is showing, so the waitFor polls can compare with
        // equals and never see null.
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static View check(TicketActivity tickets, int n) {
        // Checks are numbered from 1, so check n is child n-1 of ticket_holder.
        return ((LinearLayout) tickets.findViewById(R.id.ticket_holder)).getChildAt(n - 1);
    }

    /** Selects the order line (pending item id) on check {@code from} and bumps it onto check {@code to}. */
    private static void bump(TicketActivity tickets, int line, int from, int to) {
        ((TableRow) check(tickets, from).findViewById(line)).getChildAt(2).performClick();
        click(check(tickets, to), R.id.ticket_bump_bar);
    }

    @Test
    public void linesBumpedACheckPrintedAndACheckSentToPayment() {
        backOffice.setSetting("bank_table", "Y");  // servers may take table payments into their own bank
        TicketActivity tickets = checksOfTable5();
        // Before any bumping there are three check views.
        assertEquals(3, ((LinearLayout) tickets.findViewById(R.id.ticket_holder)).getChildCount());
        assertNotNull(check(tickets, 1).findViewById(5001));  // cheeseburger
        assertNotNull(check(tickets, 1).findViewById(5002));  // cola
        TableRow cheeseburger = check(tickets, 1).findViewById(5001);
        // The first tap colours the row 0xFF2358F5 to show it is selected; the second tap clears
        // it, so that the following bumps move only the colas.
        cheeseburger.getChildAt(0).performClick();  // its seat cell selects the line as its name does
        assertEquals(0xFF2358F5, ((ColorDrawable) cheeseburger.getBackground()).getColor());
        cheeseburger.getChildAt(0).performClick();

        bump(tickets, 5002, 1, 2);
        bump(tickets, 5003, 1, 2);
        assertNull(check(tickets, 1).findViewById(5002));
        TableLayout second = check(tickets, 2).findViewById(R.id.ticket_table);
        assertNotNull(second.findViewById(5002));
        // The local pending_order rows take the new ticket number, and a sync_table row queues the
        // same UPDATE for the server; the doubled quotes are SQL escapes.
        waitFor("the colas on check 2", () -> TablesJobTest.count(db, "SELECT count(*) FROM pending_order WHERE ticket=2") == 2);
        assertEquals(1, TablesJobTest.count(db,
                "SELECT count(*) FROM sync_table WHERE query_text='UPDATE pending_order SET ticket=''2'' WHERE unique_id=''5002'''"));

        click(check(tickets, 1), R.id.img_print);
        waitFor("the guest check printed", () -> "Tickets Printed".equals(latestMessage()));
        // Dismissing this dialog keeps latestMessage from seeing it again in later steps.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("1", String.valueOf(backOffice.query("SELECT guest_check FROM print_jobs WHERE order_id = 1001")
                .get(0).values().iterator().next()));

        click(check(tickets, 2), R.id.img_tip);
        // The tip and tax taps turn into gratuity=true and tax=false in the payment extras
        // asserted below.
        click(check(tickets, 2), R.id.img_tax);
        click(check(tickets, 2), R.id.img_checkout);
        Intent payment = shadowOf(tickets).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        Bundle extras = payment.getExtras();
        assertEquals(1001, extras.getInt("order_id"));
        assertEquals(2, extras.getInt("ticket_id"));
        assertEquals(5, extras.getInt("table_id"));
        assertEquals("Table", extras.getString("order_type"));
        assertTrue(extras.getBoolean("gratuity"));
        assertEquals(false, extras.getBoolean("tax"));
        // the check of the two colas pays their price and the gratuity on it, untaxed
        BigDecimal subtotal = ((BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 200")).multiply(BigDecimal.valueOf(2));
        BigDecimal gratuity = subtotal.multiply((BigDecimal) served("SELECT gratuity_amt FROM settings_pos"));
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // setScale(2) without a rounding mode only works while the subtotal has two decimals at
        // most; the gratuity is rounded HALF_UP.
        assertEquals(Arrays.asList("Subtotal:", "$" + subtotal.setScale(2), "Discount:", "$0.00", "Tax:", "$0.00",
                "Gratuity:", "$" + gratuity.setScale(2, RoundingMode.HALF_UP)), ViewLabels.labels(pay.findViewById(R.id.payment_subtotal)).subList(0, 8));
    }

    @Test
    public void spareCheckRenewedBlankOrBanklessCheckoutRefusedAndPrintAllNamesTheChecksWithLines() {
        TicketActivity tickets = checksOfTable5();
        bump(tickets, 5002, 1, 3);
        // Putting a line on check 3 adds a fourth check view.
        assertEquals(4, ((LinearLayout) tickets.findViewById(R.id.ticket_holder)).getChildCount());

        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        click(check(tickets, 2), R.id.img_checkout);  // a blank check
        // Checking out a blank check raises no new dialog.
        assertEquals(before, ShadowAlertDialog.getLatestDialog());
        click(check(tickets, 1), R.id.img_checkout);  // no till here, and the stand-in's bank_table is N
        // The refusal starts no activity.
        assertTrue(latestMessage().startsWith("Till not configured on this terminal and personal banks are not allowed"));
        assertNull(shadowOf(tickets).getNextStartedActivity());

        // The test waits for the move to check 3 to be stored before printing all, so that the
        // print sees it.
        waitFor("the cola on check 3", () -> TablesJobTest.count(db, "SELECT ticket FROM pending_order WHERE unique_id=5002") == 3);
        click(tickets.findViewById(R.id.ticket_footer), 101);  // print all
        waitFor("the guest checks printed", () -> "Tickets Printed".equals(latestMessage()));
        // Only checks 1 and 3 hold lines, so they are the only ones named in guest_check.
        assertEquals("1,3", String.valueOf(backOffice.query("SELECT guest_check FROM print_jobs WHERE order_id = 1001")
                .get(0).values().iterator().next()));
    }
}
