package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import oc.pos.pad.popups.PopupComps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Job 14: the Comps button's popup collects percent, reason, note and items and hands them to its listener. */
@RunWith(RobolectricTestRunner.class)
public class CompsJobTest extends OrderScreenSteps {

    /** The seeded bar keeps Comp Items hidden; this tablet has it on its bar, as choosing To Go redraws. */
    private OrderActivity loginWithComps(String pin) {
        OrderActivity order = login(pin);
        try (SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null)) {
            db.execSQL("UPDATE buttons SET shown = 'Y' WHERE function = ?", new Object[] {order.getString(R.string.comps)});
        }
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    @Test
    public void thePopupHandsPercentReasonNoteAndItemsToOrderActivitysListener() throws Exception {
        OrderActivity order = loginWithComps("1234");
        takeCheeseburger(order);
        for (int i = 0; i < 4; i++) takeCola(order); // line 5: its id is also that of a view of the popup's layout
        pressBarButton(order, "Comp Items");
        PopupComps popup = (PopupComps) latestPopup();
        // The listener OrderActivity set stays in place; the test only hears what reaches it.
        Field field = PopupComps.class.getDeclaredField("onCompEventListener");
        field.setAccessible(true);
        PopupComps.CompEventListener set = (PopupComps.CompEventListener) field.get(popup);
        assertEquals(OrderActivity.class, set.getClass().getEnclosingClass());
        List<Object> heard = new ArrayList<>();
        field.set(popup, (PopupComps.CompEventListener) (percent, reason, note, ids) -> {
            heard.add(percent); heard.add(reason); heard.add(note); heard.add(new ArrayList<>(ids));
            set.CompEvent(percent, reason, note, ids);
        });

        View pad = popup.getContentView();
        ((Spinner) pad.findViewById(R.id.popup_comp_comp_spinner)).setSelection(1); // 20 %
        ((Spinner) pad.findViewById(R.id.popup_comp_reason_spinner)).setSelection(2); // Wrong item
        int burger = Integer.parseInt(local(order, "SELECT _ID FROM current_order_items WHERE item_id = 100").get(0)[0]);
        for (int line : new int[] {burger, 5})
            ((TableRow) pad.findViewById(R.id.popup_order_holder).findViewById(line)).getChildAt(1).performClick();
        pad.findViewById(R.id.popup_comp_holder).performClick(); // the picked lines move to the comp table
        assertTrue(pad.findViewById(R.id.popup_comp_holder).findViewById(5) instanceof TableRow);

        click(pad, 9);
        dialog("Please Enter A Note").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) pad.findViewById(8)).setText("Birthday");
        click(pad, 9);
        assertEquals(List.of(20.0, 2, "Birthday", List.of(burger, 5)), heard);
        assertFalse(popup.isShowing());
    }

    @Test
    public void anEmployeeWithoutCompRightsIsRefused() {
        OrderActivity order = loginWithComps("2222");
        pressBarButton(order, "Comp Items");
        dialog("Insufficient Privileges");
        assertFalse(latestPopup() instanceof PopupComps);
    }
}
