package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.backoffice.BackOffice;

/** An order submitted offline is queued, and later sent from the Queued Orders popup. */
@RunWith(RobolectricTestRunner.class)
public class QueuedOrdersJobTest extends OrderScreenSteps {

    @Test
    public void anOfflineOrderIsQueuedAndSentLaterFromThePopup() throws Exception {
        // With live submits off, an offline submit is queued; the second test keeps the default
        // and is refused.
        backOffice.setSetting("submit_live_orders", "N");
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        int local = order.ORDER_ID;

        // The tablet loses its network and the back office is gone.
        ConnectivityManager cm = (ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The back office is stopped too, so nothing can reach it.
        backOffice.stop();
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Not Connected to the Network");
        List<String[]> queued = local(order, "SELECT returned_id, headers FROM current_orders_queue WHERE unique_id = ?", String.valueOf(local));
        assertEquals(1, queued.size());
        // returned_id stays -1 until the server assigns an id.
        assertEquals("-1", queued.get(0)[0]);
        // The headers carry the local order id as test_id, which the back office stores as
        // srv_test_id.
        assertTrue(queued.get(0)[1].contains("test_id:" + local));

        // Both are back: the queue is sent from the seats bar's Queued Orders button.
        backOffice = BackOffice.start(ADDRESS);
        shadowOf(cm).setActiveNetworkInfo(online);
        click(order.findViewById(R.id.seats), R.id.queued_orders);
        PopupWindow popup = latestPopup();
        assertNotNull("the queued order is listed", popup.getContentView().findViewById(local));
        withText(popup.getContentView(), "Alice Manager");
        // The button with id -2 sends the queue.
        click(popup.getContentView(), -2);

        waitFor("the order at the back office", () -> served("SELECT id FROM orders_pending WHERE srv_test_id = ?", local) != null);
        Object serverId = served("SELECT id FROM orders_pending WHERE srv_test_id = ?", local);
        assertEquals("Cheeseburger", served("SELECT item_name FROM pending_order WHERE id = ?", serverId));
        // After the send, the queue row holds the server's id in place of -1.
        waitFor("the queue row to take the server's id", () -> String.valueOf(serverId).equals(
                local(order, "SELECT returned_id FROM current_orders_queue WHERE unique_id = ?", String.valueOf(local)).get(0)[0]));

        // The sent order stays on screen and takes a Cola; paid at the back office, it is closed there.
        // A second Submit must not post it again (as a new order): the popup lists no queued order.
        takeCola(order);
        // Closed at the back office, as if paid there.
        backOffice.execute("UPDATE orders_pending SET status = 'C' WHERE id = ?", serverId);
        click(popup.getContentView(), -2);
        // There is no event to wait on for a post that never happens, so a fixed second passes
        // before counting.
        Thread.sleep(1000);
        // COUNT(*) comes back as a Long, hence 1L.
        assertEquals(1L, served("SELECT COUNT(*) FROM orders_pending WHERE srv_test_id = ?", local));
    }

    @Test
    public void aLiveSubmitWithNoNetworkIsRefusedNotQueued() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        ConnectivityManager cm = (ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        assertEquals("You must be connected to the network to submit orders",
                String.valueOf(shadowOf(dialog("No Connection")).getMessage()));
        // Refused outright: nothing is queued and the item stays unsent.
        assertEquals(0, local(order, "SELECT unique_id FROM current_orders_queue").size());
        assertEquals(1, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ? AND sent = 'N'",
                String.valueOf(order.ORDER_ID)).size());
    }
}
