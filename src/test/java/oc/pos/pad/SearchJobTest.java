package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The search bar lists the menu items by name; the one picked opens its option sets on the order screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends OrderScreenSteps {

    /** Opens the search list, types {@code text}, picks row {@code row} and returns the order screen to front. */
    private static List<String> searchAndPick(OrderActivity order, String text, int row) {
        order.findViewById(R.id.search_entry).performClick();
        SearchListActivity search = nextActivity(order, SearchListActivity.class);
        ((EditText) search.findViewById(R.id.EditText01)).setText(text);
        ListView list = search.findViewById(R.id.ListView01);
        ListAdapter rows = list.getAdapter();
        List<String> shown = new ArrayList<>();
        // The rows are captured before the click leaves the screen.
        for (int i = 0; i < rows.getCount(); i++) shown.add(String.valueOf(rows.getItem(i)));
        // The row index is passed as both position and id.
        list.performItemClick(null, row, row);
        Intent pick = shadowOf(search).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), pick.getComponent().getClassName());
        // Search finishes itself once an item is picked.
        assertTrue(search.isFinishing());
        // REORDER_TO_FRONT brings the running order screen back with the new intent.
        Instrumentation instrumentation = ReflectionHelpers.getField(order, "mInstrumentation");
        // Robolectric does not deliver the started intent, so the pause, new intent and resume
        // sequence is run by hand in the order the system uses.
        instrumentation.callActivityOnPause(order);
        instrumentation.callActivityOnNewIntent(order, pick);
        instrumentation.callActivityOnResume(order);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void thePickedItemOpensItsOptionSets() {
        OrderActivity order = loginToGo();
        takeCola(order);
        int id = order.ORDER_ID;
        // "BURG" matches both burgers regardless of case; row 0 is the cheeseburger.
        assertEquals(Arrays.asList("Cheeseburger", "Veggie Burger"), searchAndPick(order, "BURG", 0));

        // The pick opens the cheeseburger's option sets, ending with DONE.
        assertEquals(Arrays.asList("Cooking Temp", "Toppings", "DONE"), labels(order.findViewById(R.id.optionsetHolder2)));
        assertEquals(Arrays.asList("Rare", "Medium", "Well Done"), labels(order.findViewById(R.id.itemsHolder2)));
        click(order.findViewById(R.id.itemsHolder2), 1001);
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();
        // the order on the screen went on: the cola and the cheeseburger, still To Go
        assertEquals(2, local(order, "SELECT _ID FROM current_order_items WHERE unique_id = ? AND item_id IN (100, 200)",
                String.valueOf(id)).size());
        assertEquals("Order: To Go", TablesJobTest.orderType(order));
    }

    @Test
    public void aTableOrderWithNoTableRefusesThePick() {
        OrderActivity order = login("1234");     // the terminal's default type is Table
        // With no table chosen, the pick is refused and no option sets open.
        searchAndPick(order, "cola", 0);
        dialog("No Table Selected");
        assertEquals(0, labels(order.findViewById(R.id.optionsetHolder2)).size());
    }
}
