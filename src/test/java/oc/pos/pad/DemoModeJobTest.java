package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static oc.pos.pad.ViewLabels.labelled;
import static oc.pos.pad.ViewLabels.labels;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.PopupWindow;
import java.util.List;
import oc.pos.pad.popups.PopupNumpad;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Demo mode, started from the launcher's or the order screen's menu, with no back office. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeJobTest extends AppHarness {
    /**
     * Without this reset, a test that runs later would start with the flag still set and open in
     * demo mode.
     */
    @After
    public void leaveDemoMode() {
        OrderCounterActivitys.DEMO_MODE = false;
    }

    private static boolean tableExists(SQLiteDatabase db, String name) {
        // sqlite_master lists one row per schema object, and type='table' keeps only tables, so
        // the count is 1 when the table exists and 0 when it does not.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] {name})) {
            c.moveToFirst();
            return c.getInt(0) == 1;
        }
    }

    /** With no back office, Demo Mode from the launcher's menu and any PIN: the order screen. */
    private OrderActivity demoFromTheLauncher() {
        // The field is set to null after stopping, so the harness's stopBackOffice skips a second
        // stop.
        backOffice.stop();
        backOffice = null;
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // The menu handler is called directly with a RoboMenuItem, so no options menu has to be
        // inflated or opened.
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.demo_mode));
        OrderActivity order = nextActivity(launcher, OrderActivity.class);
        waitFor("the login numpad", () -> latestPopup() != null && latestPopup().isShowing());
        // Demo mode accepts any PIN, so a single digit is enough to pass the login numpad.
        typeOnNumpad(latestPopup(), "1");
        // The category holder exists only once the order screen is built, which marks the end of
        // the login.
        waitFor("the order screen", () -> order.findViewById(R.id.categoryHolder2) != null);
        return order;
    }

    @Test
    public void demoFromTheLauncherShowsTheDemoMenuWithNoServerAndExitReturnsToTheLauncher() {
        OrderActivity order = demoFromTheLauncher();

        View categories = order.findViewById(R.id.categoryHolder2);
        assertEquals(List.of("Food", "Drinks"), labels(categories));
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        labelled(categories, "Drinks").performClick();
        // Sodas is a group within Drinks: tapping it replaces the items holder's contents with its
        // two items.
        labelled(order.findViewById(R.id.itemsHolder2), "Sodas").performClick();
        assertEquals(List.of("Cola", "Lemonade"), labels(order.findViewById(R.id.itemsHolder2)));
        SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null);
        assertTrue(tableExists(db, "dummy_settings_pos"));

        // Exit has to both clear DEMO_MODE and drop the demo table. The db handle opened before
        // exit is reused to check that the table is gone.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.exit_demo_menu));
        nextActivity(order, ConnectionActivity.class);
        assertFalse(OrderCounterActivitys.DEMO_MODE);
        assertFalse(tableExists(db, "dummy_settings_pos"));
    }

    @Test
    public void demoFromTheOrderScreenLetsAnyPinInOnceTheServerIsGone() {
        OrderActivity order = login("1234");
        // The login's numpad is kept so that the wait below can tell the numpad shown after demo
        // starts from this earlier one.
        PopupWindow firstNumpad = latestPopup();
        backOffice.stop();
        backOffice = null;
        order.onOptionsItemSelected(new RoboMenuItem(R.id.demo_mode));
        // The PopupNumpad check keeps any other new popup from ending the wait.
        waitFor("the login numpad again", () -> latestPopup() != firstNumpad && latestPopup() instanceof PopupNumpad
                && latestPopup().isShowing());
        PopupWindow numpad = latestPopup();
        typeOnNumpad(numpad, "9999");
        waitFor("the order screen", () -> !numpad.isShowing() && order.findViewById(R.id.categoryHolder2) != null);
        assertTrue(order.findViewById(R.id.swipe_view).isShown());
        assertTrue(tableExists(order.openOrCreateDatabase("ocpos", 0, null), "dummy_settings_pos"));
    }

    /** A tablet that never synced has no POS settings; a line taken in demo mode still asks before it goes. */
    @Test
    public void aLineTappedInDemoModeAsksBeforeItGoes() {
        OrderActivity order = demoFromTheLauncher();
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        labelled(order.findViewById(R.id.categoryHolder2), "Food").performClick();
        labelled(order.findViewById(R.id.itemsHolder2), "Salads").performClick(); // its one item, Garden Salad, is taken
        // The row's _ID is used as the view id of that line in the current order list, so the
        // click below taps the line just taken.
        try (Cursor c = order.openOrCreateDatabase("ocpos", 0, null).rawQuery("SELECT _ID FROM current_order_items", null)) {
            c.moveToFirst();
            click(order.findViewById(R.id.currentorder), c.getInt(0));
        }
        assertEquals("Delete Item", latestDialogTitle());
    }
}
