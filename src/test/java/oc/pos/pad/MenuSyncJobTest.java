package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // This numpad is kept so the wait can tell the numpad shown after the sync from the one
        // used at login.
        PopupWindow first = latestPopup();
        backOffice.execute("UPDATE menu_items SET item_name = ? WHERE item_id = ?", "Bacon Burger", 100);
        order.onOptionsItemSelected(new RoboMenuItem(R.id.sync_menu_menu));
        waitFor("the login numpad again", () -> latestPopup() != first && latestPopup() instanceof PopupNumpad
                && latestPopup().isShowing());
        try (Cursor c = order.openOrCreateDatabase("ocpos", 0, null)
                .rawQuery("SELECT item_name FROM menu_items WHERE item_id = 100", null)) {
            c.moveToFirst();
            assertEquals("Bacon Burger", c.getString(0));
        }
    }

    /** A table that the back office fails to serve is asked for a second apart, and the sync ends once it is served. */
    @Test
    public void aFailingTableIsAskedForASecondApartUntilServed() throws Exception {
        OrderActivity order = login("1234");
        PopupWindow first = latestPopup();
        int retries = couponHourRetriesInThreeSeconds(() -> order.onOptionsItemSelected(new RoboMenuItem(R.id.sync_menu_menu)));
        // At about one request a second over three seconds, roughly three retries are expected.
        // Allowing 1 to 4 leaves room for timing slack.
        assertTrue(retries + " retries", retries >= 1 && retries <= 4);
        waitFor("the login numpad again", () -> latestPopup() != first && latestPopup() instanceof PopupNumpad
                && latestPopup().isShowing());
    }
}
