/*
 * Builds an order on the to-go order screen, opens PopupComps from the bar, and works the popup's
 * views directly: spinners set the percent and the reason, clicks on rows pick lines, a click on
 * the comp table moves the picked lines there, and a note is required before the comp is applied.
 * It then checks the halved prices in the order list, the subtotal and, after the order is
 * submitted, the prices in the back office's pending_order. A second test logs in as another
 * employee and expects a refusal instead of the popup.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import oc.pos.pad.popups.PopupComps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Comp Items button's popup takes the chosen percent off the chosen lines of the order. */
@RunWith(RobolectricTestRunner.class)
public class CompsJobTest extends OrderScreenSteps {

    /** Food → Burgers → Veggie Burger ($9.50) → Done, its Toppings left out. */
    private static void takeVeggieBurger(OrderActivity order) {
        // Views 1, 10 and 101 are the Food category, the Burgers menu and the Veggie Burger item
        // in this data.
        click(order.findViewById(R.id.categoryHolder2), 1);
        click(order.findViewById(R.id.itemsHolder2), 10);
        click(order.findViewById(R.id.itemsHolder2), 101);
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();
        // Idling lets the work of the DONE click finish before the next line is ordered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFiftyPercentCompHalvesTheChosenLinesInTheListTheTotalAndOnTheServer() {
        OrderActivity order = loginToGo();
        for (int i = 0; i < 4; i++) takeCola(order);
        takeVeggieBurger(order); // line 5: its id is also that of a view of the popup's layout
        takeVeggieBurger(order);
        pressBarButton(order, "Comp Items");
        PopupComps popup = (PopupComps) latestPopup();

        View pad = popup.getContentView();
        ((Spinner) pad.findViewById(R.id.popup_comp_comp_spinner)).setSelection(4); // 50 %
        ((Spinner) pad.findViewById(R.id.popup_comp_reason_spinner)).setSelection(2); // Wrong item
        // Order rows in the popup have their line number as view id; clicking a row's second cell
        // picks that line.
        for (int line : new int[] {5, 6})
            ((TableRow) pad.findViewById(R.id.popup_order_holder).findViewById(line)).getChildAt(1).performClick();
        pad.findViewById(R.id.popup_comp_holder).performClick(); // the picked lines move to the comp table
        // Looking only inside the comp holder, the view with id 5 must now be a TableRow.
        assertTrue(pad.findViewById(R.id.popup_comp_holder).findViewById(5) instanceof TableRow);

        pad.findViewById(R.id.popup_comp_notes_text).performClick();  // a label: the button still answers
        // View 9 is pressed before any note is typed: the dialog that asks for one must be closed
        // before view 8 gets the note text.
        click(pad, 9);
        dialog("Please Enter A Note").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) pad.findViewById(8)).setText("Birthday");
        // With a note entered, the same button applies the comp and closes the popup.
        click(pad, 9);
        assertFalse(popup.isShowing());

        List<String> shown = labels(order.findViewById(R.id.currentorder));
        // 50 % of $9.50 is $4.75, once per burger, and no $9.50 line is left.
        assertEquals(2, shown.stream().filter("$4.75"::equals).count());
        assertFalse(shown.contains("$9.50"));
        // 17.30 is 4 × 1.95 for the Colas plus 2 × 4.75 for the halved burgers.
        assertEquals("Subtotal: $17.30", ((android.widget.TextView) order.findViewById(R.id.subtotal1)).getText().toString());

        pressBarButton(order, "Submit Order");
        answerYes("Submit order: ");
        dialog("Order Successfully Added");
        // Both burger rows must reach pending_order at 4.75, while the Colas keep their 1.95.
        List<Map<String, Object>> burgers = backOffice.query("SELECT price FROM pending_order WHERE itemID = 101");
        assertEquals(2, burgers.size());
        for (Map<String, Object> burger : burgers) assertEquals(new BigDecimal("4.75"), burger.values().iterator().next());
        assertEquals(new BigDecimal("1.95"), served("SELECT MIN(price) FROM pending_order WHERE itemID = 200"));
    }

    @Test
    public void anEmployeeWithoutCompRightsIsRefused() {
        // In this data, PIN 2222 logs in an employee who may not comp.
        OrderActivity order = login("2222");
        pressBarButton(order, "Comp Items");
        dialog("Insufficient Privileges");
        // The latest popup, if there is one, must not be a PopupComps.
        assertFalse(latestPopup() instanceof PopupComps);
    }
}
