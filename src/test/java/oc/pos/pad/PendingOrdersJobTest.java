/*
 * Tests the Pending Orders popup against orders held by the running back office. twoCounterOrders
 * inserts two extra orders, and openPendingOrders presses the bar button and waits for the popup.
 * listed reads the order ids back from the row views' ids. The tests then sort by Total Due, apply
 * the popup's second button as a filter, and pick a row, expecting PaymentActivity for the To Go
 * order and TicketActivity for table order 1001, each started with the order's id and type.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Pending Orders button lists the server's open orders, filtered and sorted; one opens. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrdersJobTest extends OrderScreenSteps {

    /** Two more open orders at the back office, beside Bob's table order 1001 ($10.90): a Veggie Burger, two Iced Teas. */
    private int[] twoCounterOrders() {
        // Index 0 receives the Veggie Burger order's server id and index 1 the Iced Tea order's,
        // matching the order of the rows below.
        int[] ids = new int[2];
        // Each row holds the method, item id, item name, unit price and quantity; the "G" order is
        // the one later expected to open as To Go.
        String[][] orders = {{"T", "101", "Veggie Burger", "9.50", "1"}, {"G", "201", "Iced Tea", "2.25", "2"}};
        for (int i = 0; i < 2; i++) {
            backOffice.execute("INSERT INTO orders_pending(terminal, method, ready_date, order_num, srv_employee_id) VALUES ('Pad 2', ?, '20261213180000', '', 1)",
                    orders[i][0]);
            // The new header's id is read back as MAX(id), so this relies on that insert being the
            // newest row in orders_pending.
            ids[i] = ((Number) served("SELECT MAX(id) FROM orders_pending")).intValue();
            // The unit price is bound twice, as both price and oriPrice, and the line takes the
            // header's id so the two rows form one order.
            backOffice.execute("INSERT INTO pending_order(id, terminal, timestamp, itemID, price, quantity, item_name, taxcode, oriPrice, user_id)"
                    + " VALUES (?, 'Pad 2', 1797184800, ?, ?, ?, ?, 1, ?, 1)", ids[i], orders[i][1], orders[i][3], orders[i][4], orders[i][2], orders[i][3]);
        }
        return ids;
    }

    /** Presses Pending Orders on the order screen's button bar and waits for the popup. */
    private PopupWindow openPendingOrders(OrderActivity order) {
        pressBarButton(order, "Pending Orders");
        // Requiring popup_pending_holder in the content keeps this from returning some other popup
        // that is still the latest, such as the login numpad.
        waitFor("the pending orders popup", () -> latestPopup() != null && latestPopup().isShowing()
                && latestPopup().getContentView().findViewById(R.id.popup_pending_holder) != null);
        return latestPopup();
    }

    /**
     * Child 0 of the holder is the table, and its row 0 is skipped; every later row's view id is
     * an order id, which is what the list assertions compare against.
     */
    private static List<Integer> listed(PopupWindow popup) {
        ViewGroup table = (ViewGroup) ((ViewGroup) popup.getContentView().findViewById(R.id.popup_pending_holder)).getChildAt(0);
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) ids.add(table.getChildAt(i).getId());
        return ids;
    }

    private static void tap(View v) {
        // Idling the main looper runs whatever the click posted, so the popup is re-sorted or
        // re-filtered before the next assertion reads it.
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void openOrdersAreListedSortedFilteredAndOneOpensForPayment() {
        int[] counter = twoCounterOrders();
        OrderActivity order = login("1234");
        PopupWindow popup = openPendingOrders(order);
        // Unsorted, the rows come in id order: 1001, then the Veggie Burger order, then the Iced
        // Tea order.
        assertEquals(Arrays.asList(1001, counter[0], counter[1]), listed(popup));
        // the two Iced Teas count twice in the order's total due, at their sales tax
        BigDecimal due = ((BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 201")).multiply(BigDecimal.valueOf(2))
                .multiply(((BigDecimal) served("SELECT taxrate FROM menu_taxcodes WHERE taxcode_id = 1")).movePointLeft(2).add(BigDecimal.ONE))
                .setScale(2, RoundingMode.CEILING);
        // The Iced Tea row is found by its order id, and its third cell holds the formatted total
        // due.
        ViewGroup teas = popup.getContentView().findViewById(R.id.popup_pending_holder).findViewById(counter[1]);
        assertEquals("$" + due, ((TextView) teas.getChildAt(2)).getText().toString());

        View content = popup.getContentView();
        // The first tap sorts by total ascending (the teas at about 4.50, then 9.50, then 10.90);
        // the second reverses that, which here matches the id order again.
        tap(withText(content, "Total Due"));
        assertEquals(Arrays.asList(counter[1], counter[0], 1001), listed(popup));
        tap(withText(content, "Total Due"));
        assertEquals(Arrays.asList(1001, counter[0], counter[1]), listed(popup));

        // The second popup button leaves only the Iced Tea order listed; it is pressed a second
        // time before a row is picked.
        tap(content.findViewById(R.id.popup_btn2));
        assertEquals(Arrays.asList(counter[1]), listed(popup));
        tap(content.findViewById(R.id.popup_btn2));

        // Tapping the cell showing the order id selects that order, and its lines then appear in
        // popup_order_holder.
        tap(withText(content, String.valueOf(counter[1])));
        assertEquals("Iced Tea", String.valueOf(((android.widget.TextView) withText(
                content.findViewById(R.id.popup_order_holder), "Iced Tea")).getText()));
        tap(withText(content, "Manage Tickets"));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(counter[1], next.getIntExtra("order_id", 0));
        assertEquals("To Go", next.getStringExtra("order_type"));
        // The captured intent is launched for real so that the Total shown on the payment screen
        // can be compared with the popup's figure.
        PaymentActivity payment = org.robolectric.Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        withText(payment.findViewById(R.id.ticket_table), "Iced Tea");
        List<String> totals = ViewLabels.labels(payment.findViewById(R.id.payment_subtotal));
        // ViewLabels lists the labels in screen order, so the value directly follows "Total:".
        assertEquals("$" + due, totals.get(totals.indexOf("Total:") + 1));
    }

    @Test
    public void aTableOrderOpensForItsTickets() {
        OrderActivity order = login("1234");
        PopupWindow popup = openPendingOrders(order);
        tap(withText(popup.getContentView(), "1001"));
        tap(withText(popup.getContentView(), "Manage Tickets"));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getIntExtra("order_id", 0));
        assertEquals("Table", next.getStringExtra("order_type"));
    }
}
