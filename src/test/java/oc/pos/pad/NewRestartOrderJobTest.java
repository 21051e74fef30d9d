/*
 * Exercises New Order and Restart Order from the button bar, checking the order id, the local item
 * rows and the subtotal each time. A submitted order is looked up on the back office so that its
 * voided status can be checked there.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New Order clears the order; Restart Order voids a sent order on the server. */
@RunWith(RobolectricTestRunner.class)
public class NewRestartOrderJobTest extends OrderScreenSteps {

    @Test
    public void newOrderClearsAndRestartVoidsOnTheServer() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        int first = order.ORDER_ID;
        pressBarButton(order, "New Order");
        answerYes("This will start a new order: ");
        // New Order moves to a new ORDER_ID, and the new order starts with no item rows.
        assertNotEquals(first, order.ORDER_ID);
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ?", String.valueOf(order.ORDER_ID)).size());
        assertEquals("Subtotal: $0.00", ((TextView) order.findViewById(R.id.subtotal1)).getText().toString());

        takeCheeseburger(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Added");
        int sent = order.ORDER_ID;
        // The sent order's server id, found by the srv_mac value the back office stored with it.
        Object serverId = served("SELECT id FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00");
        pressBarButton(order, "Restart Order");
        answerYes("This will void your current order: ");
        dialog("Order Voided");
        assertEquals("V", served("SELECT status FROM orders_pending WHERE id = ?", serverId));
        // Restart Order also moves to a fresh order id with a zero subtotal.
        assertNotEquals(sent, order.ORDER_ID);
        assertEquals("Subtotal: $0.00", ((TextView) order.findViewById(R.id.subtotal1)).getText().toString());
    }

    @Test
    public void anEmptyOrderHasNothingToVoid() {
        OrderActivity order = loginToGo();
        int id = order.ORDER_ID;
        pressBarButton(order, "Restart Order");
        answerYes("This will void your current order: ");
        // With no items, Restart Order shows Empty Order and keeps the same ORDER_ID.
        assertEquals("Nothing to Void", String.valueOf(org.robolectric.Shadows.shadowOf(dialog("Empty Order")).getMessage()));
        assertEquals(id, order.ORDER_ID);
    }
}
