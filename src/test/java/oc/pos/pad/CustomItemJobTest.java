/*
 * Exercises the Custom Item and Custom Option forms opened from the order screen's button bar.
 * fill writes a name and price into the latest popup and returns the form unsubmitted, so a caller
 * can set more fields before pressing submit (view 12). A custom item is stored in
 * current_order_items with item_id -1, and its option is found in current_order_options under the
 * item's _ID through unique_item_id. Each test checks both the local rows and the labels of the
 * order list.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import oc.pos.pad.popups.PopupCustomStuff;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Custom Item and Custom Option buttons put a line of the employee's own into the order. */
@RunWith(RobolectricTestRunner.class)
public class CustomItemJobTest extends OrderScreenSteps {

    /** Fills the PopupCustomStuff form that the button opened: name (1), price (2), then submit (12). */
    private static View fill(String name, String price) {
        // latestPopup must be the form that the button just opened; its fields are found by their
        // numeric view ids.
        View form = latestPopup().getContentView();
        ((EditText) form.findViewById(1)).setText(name);
        ((EditText) form.findViewById(2)).setText(price);
        return form;
    }

    @Test
    public void aCustomItemWithItsCustomOptionJoinsTheOrder() {
        OrderActivity order = loginToGo();
        pressBarButton(order, "Custom Item");
        View form = fill("Cake", "4.50");
        ((Spinner) form.findViewById(3)).setSelection(2); // printer 1: station 2, Salad
        ((Spinner) form.findViewById(5)).setSelection(1); // taxcode 1, Sales Tax
        // Running the main looper lets any queued spinner selection callbacks reach the form
        // before submit is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(form, 12);
        String id = String.valueOf(order.ORDER_ID);
        String[] cake = local(order, "SELECT _ID, item_name, price, printer1, printer2, taxcode FROM current_order_items"
                + " WHERE item_id = -1 AND unique_id = ?", id).get(0);
        // Column 0, the local _ID, is left out here but kept for the option lookup below; the
        // price reads back as 4.5 because the stored number drops its trailing zero.
        assertArrayEquals(new String[] {"Cake", "4.5", "2", "-1", "1"}, java.util.Arrays.copyOfRange(cake, 1, 6));

        pressBarButton(order, "Custom Option");
        click(fill("Candles", "0.75"), 12);
        assertArrayEquals(new String[] {"Candles", "0.75"},
                local(order, "SELECT option_name, price FROM current_order_options WHERE unique_item_id = ?", cake[0]).get(0));
        assertTrue(labels(order.findViewById(R.id.currentorder)).containsAll(java.util.List.of("Cake", "$4.50", "Candles", "$0.75")));
        // 4.50 for the cake plus 0.75 for the candles gives 5.25, so the option's price counts in
        // the subtotal.
        assertEquals("Subtotal: $5.25", ((android.widget.TextView) order.findViewById(R.id.subtotal1)).getText().toString());
    }

    /** A price that is no number is refused: the message shows and neither line is added. */
    @Test
    public void anInvalidPriceAddsNoLine() {
        OrderActivity order = loginToGo();
        pressBarButton(order, "Custom Item");
        // 1.2.5 has two decimal points, so it parses as no number.
        click(fill("Cake", "1.2.5"), 12);
        // The message is dismissed so the next button can open its own form and message.
        dialog("The price you entered is invalid").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pressBarButton(order, "Custom Option");
        click(fill("Candles", "1.2.5"), 12);
        dialog("The price you entered is invalid");
        assertEquals(0, local(order, "SELECT _ID FROM current_order_items WHERE item_id = -1").size());
        assertEquals(0, local(order, "SELECT _ID FROM current_order_options").size());
        // No $0.00 label shows that no line was added with an empty or zero price.
        assertFalse(labels(order.findViewById(R.id.currentorder)).contains("$0.00"));
    }

    /** The default type is Table: until a table is chosen both buttons are refused. */
    @Test
    public void bothAreRefusedOnATableOrderWithNoTable() {
        // Logging in without picking To Go leaves the order type at Table with no table chosen.
        OrderActivity order = login("1234");
        pressBarButton(order, "Custom Item");
        dialog("No Table Selected").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pressBarButton(order, "Custom Option");
        dialog("No Table Selected");
        // No custom form was opened by either button.
        assertFalse(latestPopup() instanceof PopupCustomStuff);
    }
}
