/*
 * Drives the order screen through an item's option sets and checks the app's local SQLite rows as
 * well as the labels and subtotal the screen shows. Each test logs in to a To Go order and taps
 * menu views by id. Done is refused while a required set is still empty. The first test adds a
 * one-shot modifier and a seat. The second fills a quantity set on the numpad, where reaching the
 * set's full quantity takes the item without Done. The expected totals are worked out from the
 * served menu prices and tax rate rather than written in.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An item through its option sets, with a modifier, a seat and quantities, into the current order. */
@RunWith(RobolectricTestRunner.class)
public class ItemOptionsJobTest extends OrderScreenSteps {

    /**
     * Option rows of the current order, found by joining each option to its item row and filtering
     * on ORDER_ID; ordering by option_id lets the tests pick rows by a fixed index.
     */
    private static List<String[]> options(OrderActivity order) {
        return local(order, "SELECT o.option_id, o.modifier, o.qty_mod, o.price FROM current_order_options o"
                + " JOIN current_order_items i ON i._ID = o.unique_item_id WHERE i.unique_id = ? ORDER BY o.option_id",
                String.valueOf(order.ORDER_ID));
    }

    /**
     * Flattens a row to comma-joined text so that one string assertion checks every column, e.g.
     * {"100","2","8.95"} becomes "100,2,8.95".
     */
    private static String row(String[] r) {
        return String.join(",", r);
    }

    @Test
    public void optionsModifierAndSeatLandInTheOrder() {
        OrderActivity order = loginToGo();
        click(order.findViewById(R.id.itemsHolder2), 10);
        click(order.findViewById(R.id.itemsHolder2), 100);
        // The item's option sets are listed with a DONE button after them, and the first set's
        // options fill the items holder.
        assertEquals(Arrays.asList("Cooking Temp", "Toppings", "DONE"), labels(order.findViewById(R.id.optionsetHolder2)));
        assertEquals(Arrays.asList("Rare", "Medium", "Well Done"), labels(order.findViewById(R.id.itemsHolder2)));

        // the required Cooking Temp is still empty: Done is refused
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();
        dialog("Complete the set");
        // A refused Done must leave no item row under the current ORDER_ID.
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ?", String.valueOf(order.ORDER_ID)).size());

        click(order.findViewById(R.id.itemsHolder2), 1001);             // Medium fills the set: Toppings opens
        assertEquals(Arrays.asList("Bacon", "Avocado", "Onions"), labels(order.findViewById(R.id.itemsHolder2)));
        click(order.findViewById(R.id.content), 1);                     // modifier Extra, for the next option only
        click(order.findViewById(R.id.itemsHolder2), 1010);             // Extra Bacon
        click(order.findViewById(R.id.itemsHolder2), 1011);             // Avocado
        click(order.findViewById(R.id.seats), 2);                       // seat 2
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();

        List<String[]> items = local(order, "SELECT item_id, seat, price FROM current_order_items WHERE unique_id = ?",
                String.valueOf(order.ORDER_ID));
        assertEquals(1, items.size());
        // Item id, the seat 2 chosen by the seat tap, and the item's own price without its
        // options.
        assertEquals("100,2,8.95", row(items.get(0)));
        List<String[]> opts = options(order);
        assertEquals(3, opts.size());
        // Columns are option_id, modifier, qty_mod and price: Medium has no modifier (0) and adds
        // nothing to the price.
        assertEquals("1001,0,1,0", row(opts.get(0)));
        assertEquals("1010,1,1,3", row(opts.get(1)));   // Bacon at its Extra price (mod1)
        // Avocado's modifier is 0, so Extra applied only to Bacon.
        assertEquals("1011,0,1,1.25", row(opts.get(2)));
        assertTrue(labels(order.findViewById(R.id.currentorder)).containsAll(
                Arrays.asList("Cheeseburger", "$8.95", "Medium", "-EXT- Bacon", "$3.00", "Avocado", "$1.25")));
        // 8.95 for the item + 0 for Medium + 3.00 for Extra Bacon + 1.25 for Avocado = 13.20.
        assertEquals("Subtotal: $13.20", ((TextView) order.findViewById(R.id.subtotal1)).getText().toString());
    }

    @Test
    public void aQuantitySetTakesItsCountsOnTheNumpadUpToTheSetsQuantity() {
        OrderActivity order = loginToGo();
        click(order.findViewById(R.id.itemsHolder2), 10);
        click(order.findViewById(R.id.itemsHolder2), 102);              // Sliders: 3 patties, required
        assertEquals(Arrays.asList("Beef", "Veggie"), labels(order.findViewById(R.id.itemsHolder2)));

        click(order.findViewById(R.id.itemsHolder2), 1030);
        // The numpad popup shows how much of the set is still open before any count is typed.
        assertTrue(labels(latestPopup().getContentView()).contains("Quantity Left: 3 of 3"));
        typeOnNumpad(latestPopup(), "1");                                // 1 Beef
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();
        dialog("Complete the set");                                      // 1 of 3 is not enough

        click(order.findViewById(R.id.itemsHolder2), 1031);
        // After 1 Beef, 2 of the set's 3 are left.
        assertTrue(labels(latestPopup().getContentView()).contains("Quantity Left: 2 of 3"));
        typeOnNumpad(latestPopup(), "3");                                // too many: refused
        // A count above what is left adds no item.
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ?", String.valueOf(order.ORDER_ID)).size());
        click(order.findViewById(R.id.itemsHolder2), 1031);
        typeOnNumpad(latestPopup(), "2");                                // the set is full: the item is taken

        List<String[]> opts = options(order);
        assertEquals(2, opts.size());
        assertEquals("1030,0,1,0", row(opts.get(0)));
        // price holds the per-unit 0.5 while qty_mod holds the count, so the list's $1.00 is 0.5 ×
        // 2.
        assertEquals("1031,0,2,0.5", row(opts.get(1)));
        // the 2 Veggie count in the totals as the list shows them ($1.00), at the sliders' sales tax
        BigDecimal subtotal = ((BigDecimal) served("SELECT item_price FROM menu_items WHERE item_id = 102"))
                .add(((BigDecimal) served("SELECT option_price FROM menu_options WHERE option_id = 1031")).multiply(BigDecimal.valueOf(2)));
        BigDecimal rate = (BigDecimal) served("SELECT taxrate FROM menu_taxcodes WHERE taxcode_id = 1");
        assertTrue(labels(order.findViewById(R.id.currentorder)).containsAll(Arrays.asList("Veggie", "$1.00")));
        assertEquals("Subtotal: $" + subtotal.setScale(2), ((TextView) order.findViewById(R.id.subtotal1)).getText().toString());
        // The rate is applied as a percentage, so a rate of 8 gives a factor of 1.08, and the
        // product is rounded up to whole cents.
        assertEquals("Total: $" + subtotal.multiply(rate.movePointLeft(2).add(BigDecimal.ONE)).setScale(2, RoundingMode.CEILING),
                ((TextView) order.findViewById(R.id.total1)).getText().toString());
    }
}
