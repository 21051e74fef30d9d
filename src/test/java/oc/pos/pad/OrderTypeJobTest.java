/*
 * Checks that each order-type item of the options menu changes both the type the order screen
 * shows and the header of the current order. Once an order is submitted, a type change is refused
 * and the sent type is kept.
 */
package oc.pos.pad;

import static oc.pos.pad.TablesJobTest.orderType;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The order-type items of the options menu set the type shown on the current order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTypeJobTest extends OrderScreenSteps {
    /**
     * The type text in the header row of the current order list.
     */
    static String currentOrderType(OrderActivity order) {
        return String.valueOf(((TextView) order.findViewById(R.id.currentorder).findViewById(R.id.toptext)).getText());
    }

    @Test
    public void eachMenuItemSetsItsTypeOnTheOrder() {
        OrderActivity order = login("1234");
        assertEquals("Order: Table", orderType(order));   // terminal_settings.default_order_type
        int[] items = {R.id.drive_thru_menu, R.id.for_here_menu, R.id.to_go_menu, R.id.takeout_menu};
        String[] types = {"Drive Thru", "For Here", "To Go", "Takeout"};
        // items and types are matched by index, so both arrays must keep the same order and
        // length.
        for (int i = 0; i < items.length; i++) {
            order.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals("Order: " + types[i], orderType(order));
            assertEquals("Order: " + types[i], currentOrderType(order));
        }
        // Taking an item keeps the last chosen type, Takeout.
        takeCola(order);
        assertEquals("Order: Takeout", currentOrderType(order));
    }

    @Test
    public void aSentOrdersTypeIsLocked() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Added");

        order.onOptionsItemSelected(new RoboMenuItem(R.id.for_here_menu));
        dialog("This Order is Already Sent");
        assertEquals("Order: To Go", orderType(order));
        // The activity's ORDER_TYPE field also keeps the sent type.
        assertEquals("To Go", order.ORDER_TYPE);
    }
}
