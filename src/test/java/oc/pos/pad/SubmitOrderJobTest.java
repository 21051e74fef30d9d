/*
 * Submits To Go orders from the order screen to the running back office and checks both sides. The
 * server side is checked through the orders_pending, pending_order and pending_options rows, and
 * the tablet side through returned_id and sent in current_order_items. Each test presses Submit
 * Order, confirms, and matches the resulting dialog title. The cases cover a first post, a
 * resubmit that adds only the new line, an order the server already recorded in
 * tablet_received_orders, and a post refused after the server dropped the order.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Submit / send an order from the order screen to the back office (orderadder). */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderJobTest extends OrderScreenSteps {

    @Test
    public void submitPostsTheOrderAndTakesTheServersId() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        int local = order.ORDER_ID;

        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        dialog("Order Successfully Added");

        // The server row is found by the tablet's MAC and its local order number, which the post
        // carries as srv_mac and srv_test_id.
        Object served = served("SELECT id FROM orders_pending WHERE srv_mac = ? AND srv_test_id = ?", "02:00:00:00:00:00", local);
        int serverId = ((Number) served).intValue();
        assertEquals("G", served("SELECT method FROM orders_pending WHERE id = ?", serverId));
        assertEquals("Cheeseburger", served("SELECT item_name FROM pending_order WHERE id = ?", serverId));
        // The cheeseburger's option is posted to pending_options under the same server id as its
        // line.
        assertEquals("Medium", served("SELECT option_name FROM pending_options WHERE id = ?", serverId));
        List<String[]> lines = local(order, "SELECT returned_id, sent FROM current_order_items WHERE unique_id = ?", String.valueOf(local));
        assertEquals(1, lines.size());
        // The tablet stores the server's id as text in returned_id and marks the line sent with
        // "Y".
        assertEquals(String.valueOf(serverId), lines.get(0)[0]);
        assertEquals("Y", lines.get(0)[1]);
    }

    @Test
    public void resubmittingSendsOnlyTheNewLineToTheSameOrder() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        // answerYes dismisses the success dialog, so the second submit's dialog becomes the latest
        // one.
        answerYes("Order Successfully Added");
        takeCola(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        dialog("Order Successfully Updated");

        Object serverId = served("SELECT id FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00");
        // There is still only one server order for this MAC, so the second submit updated the
        // order instead of adding a new one.
        assertEquals(1L, ((Number) served("SELECT COUNT(*) FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00")).longValue());
        assertEquals(2L, ((Number) served("SELECT COUNT(*) FROM pending_order WHERE id = ?", serverId)).longValue());
        // Both local lines now carry the same returned_id and are marked sent.
        assertEquals(2, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ? AND returned_id = ? AND sent = 'Y'",
                String.valueOf(order.ORDER_ID), String.valueOf(serverId)).size());
    }

    @Test
    public void anOrderTheServerAlreadyHasIsAnsweredDelayedAndTakesItsId() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        // The server took this tablet order before (its reply was lost): same MAC, same local number.
        backOffice.execute("INSERT INTO orders_pending(id, terminal, method, srv_mac, srv_test_id) VALUES (1500, 'Pad 1', 'G', ?, ?)",
                "02:00:00:00:00:00", order.ORDER_ID);
        // This row ties the MAC and the local number to order 1500, and that link is what makes
        // the server answer "Order Already Submitted".
        backOffice.execute("INSERT INTO tablet_received_orders VALUES (?, ?, 1500)", "02:00:00:00:00:00", order.ORDER_ID);

        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        dialog("Order Already Submitted");

        // No lines were added to order 1500, yet the tablet still takes 1500 as the order's id.
        assertEquals(0L, ((Number) served("SELECT COUNT(*) FROM pending_order WHERE id = 1500")).longValue());
        assertEquals("1500", local(order, "SELECT returned_id FROM current_order_items WHERE unique_id = ?",
                String.valueOf(order.ORDER_ID)).get(0)[0]);
    }

    @Test
    public void aRefusedPostShowsTheErrorAndKeepsTheLineUnsent() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Added");
        // The back office drops the order; the tablet still sends its next line to it.
        backOffice.execute("DELETE FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00");
        takeCola(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");

        assertEquals("Cannot connect.", String.valueOf(org.robolectric.Shadows.shadowOf(dialog("Connection Error")).getMessage()));
        // The cheeseburger went out with the first submit, so the one unsent line left is the
        // cola.
        assertEquals(1, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ? AND sent = 'N'",
                String.valueOf(order.ORDER_ID)).size());
    }
}
