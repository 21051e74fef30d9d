/*
 * Drives one to-go order through the Continue and End buttons and checks the back office after
 * each post. The Continue post creates a pending order, looked up by its srv_mac, with flag
 * continue; the End post, after a cola is added, sets that same row's flag to end. Both buttons
 * must first be revealed from the options menu so pressBarButton can find them.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The Continue and End buttons post the order with their flag. */
@RunWith(RobolectricTestRunner.class)
public class ContinueEndJobTest extends OrderScreenSteps {

    @Test
    public void continueThenEndPostTheOrderWithTheirFlags() {
        OrderActivity order = loginToGo();
        // Both buttons are hidden on a fresh terminal: shown from the options menu.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.continue_menu));
        order.onOptionsItemSelected(new RoboMenuItem(R.id.end_menu));
        takeCheeseburger(order);

        pressBarButton(order, "Continue");
        answerYes("Continue Order: ");
        answerYes("Order Successfully Added");
        Object serverId = served("SELECT id FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00");
        assertEquals("continue", served("SELECT srv_flag FROM orders_pending WHERE id = ?", serverId));

        takeCola(order);
        pressBarButton(order, "End");
        answerYes("End Order: ");
        answerYes("Order Successfully Updated");
        assertEquals("end", served("SELECT srv_flag FROM orders_pending WHERE id = ?", serverId));
        // Two pending_order rows under the one server id show that End added the cola to the order
        // that Continue created, not to a new one.
        assertEquals(2L, ((Number) served("SELECT COUNT(*) FROM pending_order WHERE id = ?", serverId)).longValue());
    }
}
