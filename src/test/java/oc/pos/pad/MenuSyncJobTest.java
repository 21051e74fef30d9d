package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.PopupWindow;
import oc.pos.pad.popups.PopupNumpad;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Manual menu sync from the order screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncJobTest extends AppHarness {
    @Test
    public void syncMenuDownloadsTheChangedMenuAndReturnsToLogin() {
        OrderActivity order = login("1234");
        // Remembered so the wait below detects a new numpad.
        PopupWindow first = latestPopup();
        // A name change at the back office makes the download visible in the local database.
        backOffice.execute("UPDATE menu_items SET item_name = ? WHERE item_id = ?", "Bacon Burger", 100);
        order.onOptionsItemSelected(new RoboMenuItem(R.id.sync_menu_menu));
        waitFor("the login numpad again", () -> latestPopup() != first && latestPopup() instanceof PopupNumpad
                && latestPopup().isShowing());
        // Reads the tablet's own ocpos database directly, not through any screen.
        try (Cursor c = order.openOrCreateDatabase("ocpos", 0, null)
                .rawQuery("SELECT item_name FROM menu_items WHERE item_id = 100", null)) {
            c.moveToFirst();
            assertEquals("Bacon Burger", c.getString(0));
        }
    }
}
