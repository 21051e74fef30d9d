package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Tapping an order line deletes it, or re-opens a ticket that was already sent. */
@RunWith(RobolectricTestRunner.class)
public class DeleteItemJobTest extends OrderScreenSteps {

    /** Taps the delete mark of the line of this menu item; returns the line's local id. */
    private static String tapLine(OrderActivity order, int itemId) {
        // The first line of the item: each test takes an item only once.
        String line = local(order, "SELECT _ID FROM current_order_items WHERE item_id = ?", String.valueOf(itemId)).get(0)[0];
        // Inside currentorder, a line's delete mark has the line's _ID as its view id.
        click(order.findViewById(R.id.currentorder), Integer.parseInt(line));
        return line;
    }

    @Test
    public void aLineLeavesTheOrderWithItsOptions() {
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        takeCola(order);
        String burger = tapLine(order, 100);
        answerYes("Delete Item");
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE _ID = ?", burger).size());
        // The line's options go with it.
        assertEquals(0, local(order, "SELECT _ID FROM current_order_options WHERE unique_item_id = ?", burger).size());
        assertFalse(labels(order.findViewById(R.id.currentorder)).contains("Cheeseburger"));
        assertTrue(labels(order.findViewById(R.id.currentorder)).contains("Cola"));
    }

    private static List<String> totals(OrderActivity order) {
        return Arrays.asList(((TextView) order.findViewById(R.id.subtotal1)).getText().toString(),
                ((TextView) order.findViewById(R.id.taxtotal1)).getText().toString(), ((TextView) order.findViewById(R.id.total1)).getText().toString());
    }

    /**
     * A sent line deleted leaves the totals as it leaves the list, also once the order is sent again. The
     * Draft Lager left pays its alcohol tax in whole cents, which are not rounded up.
     */
    @Test
    public void aSentLineDeletedLeavesTheTotals() {
        OrderActivity order = login("1234");
        order.onOptionsItemSelected(new RoboMenuItem(R.id.for_here_menu));
        click(order.findViewById(R.id.categoryHolder2), 2);
        click(order.findViewById(R.id.itemsHolder2), 21);                // Beer: its one item, Draft Lager, is taken
        click(order.findViewById(R.id.categoryHolder2), 2);
        click(order.findViewById(R.id.itemsHolder2), 20);
        click(order.findViewById(R.id.itemsHolder2), 201);
        // Submitted so that the line deleted below is one that was already sent.
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Added");
        tapLine(order, 201);
        answerYes("Delete Item");

        BigDecimal lager = (BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 210");
        // Tax is price × rate ÷ 100, rounded up to the cent. For example 5.00 at rate 6 gives
        // 30.00, then 0.3000, then 0.30. CEILING changes only a fraction of a cent.
        BigDecimal tax = lager.multiply((BigDecimal) served("SELECT taxrate FROM menu_taxcodes WHERE taxcode_id = 2"))
                .movePointLeft(2).setScale(2, RoundingMode.CEILING);
        // setScale(2) without a rounding mode throws if the price had more than two decimals; the
        // strings follow the "$x.xx" display.
        List<String> shown = Arrays.asList("Subtotal: $" + lager.setScale(2), "Tax: $" + tax, "Total: $" + lager.add(tax).setScale(2));
        assertEquals(shown, totals(order));
        // Sending again must not put the deleted line back into the totals.
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Updated");
        assertEquals(shown, totals(order));
    }

    /** With kitchen_edit_ticket, a line of a sent order voids the ticket on the server and re-opens it for edit. */
    @Test
    public void aSentTicketIsReopenedForEdit() {
        // Set before login so the order screen reads it from the start.
        backOffice.setSetting("kitchen_edit_ticket", "Y");
        OrderActivity order = loginToGo();
        takeCheeseburger(order);
        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        answerYes("Order Successfully Added");
        // Read before the void so the same server row can be checked after it.
        Object serverId = served("SELECT id FROM orders_pending WHERE srv_mac = ?", "02:00:00:00:00:00");
        String burger = tapLine(order, 100);
        answerYes("Order Already Submitted");
        dialog("Order Voided");
        // "V" is the voided status on the server.
        assertEquals("V", served("SELECT status FROM orders_pending WHERE id = ?", serverId));
        // "N" on sent puts the line back into edit on the tablet.
        assertEquals("N", local(order, "SELECT sent FROM current_order_items WHERE _ID = ?", burger).get(0)[0]);
        assertTrue(labels(order.findViewById(R.id.currentorder)).contains("Cheeseburger"));
    }

    /** Without remove rights and with override_remove_item 'A', a new order's line goes straight to the delete. */
    @Test
    public void withoutRemoveRightsTheOverrideSkipsTheTicketEdit() {
        backOffice.setSetting("kitchen_edit_ticket", "Y");
        backOffice.setSetting("override_remove_item", "A");
        // Employee 2222 has no remove rights; only the override lets the line go.
        OrderActivity order = login("2222");
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        takeCola(order);
        String cola = tapLine(order, 200);
        answerYes("Delete Item");
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE _ID = ?", cola).size());
    }
}
