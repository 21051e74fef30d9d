/*
 * Selects the order screen's options menu items by calling onOptionsItemSelected directly with
 * RoboMenuItem objects, then reads the labels in the extra1 bar. Each test first logs in with PIN
 * 1234, so the bar starts from that session's defaults, with New Order shown and Continue hidden.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The Show/Hide Buttons menu of the order screen customises the button bar. */
@RunWith(RobolectricTestRunner.class)
public class ButtonBarJobTest extends AppHarness {
    @Test
    public void menuItemsHideAShownButtonAndShowAHiddenOne() {
        OrderActivity order = login("1234");
        assertTrue(labels(order.findViewById(R.id.extra1)).contains("New Order"));
        assertFalse(labels(order.findViewById(R.id.extra1)).contains("Continue"));

        // Each item toggles one button: New Order, shown, is hidden, and Continue, hidden, is
        // shown.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.new_order_menu));
        order.onOptionsItemSelected(new RoboMenuItem(R.id.continue_menu));
        assertFalse(labels(order.findViewById(R.id.extra1)).contains("New Order"));
        assertTrue(labels(order.findViewById(R.id.extra1)).contains("Continue"));

        // Selecting the same item again reverses its toggle.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.new_order_menu));
        assertTrue(labels(order.findViewById(R.id.extra1)).contains("New Order"));
    }

    /** Hiding buttons of the first row leaves Mods (slot 7) on the bar. */
    @Test
    public void hidingFirstRowButtonsKeepsTheLaterOnes() {
        OrderActivity order = login("1234");
        // Hiding four first-row buttons must not drop the buttons after them: Mods keeps its place
        // on the bar.
        for (int menu : new int[] {R.id.new_order_menu, R.id.restart_menu, R.id.item_menu, R.id.option_menu})
            order.onOptionsItemSelected(new RoboMenuItem(menu));
        assertFalse(labels(order.findViewById(R.id.extra1)).contains("New Order"));
        assertTrue(labels(order.findViewById(R.id.extra1)).contains("Mods"));
    }
}
