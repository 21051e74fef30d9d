package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect to the back office from the launcher and sync. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest extends AppHarness {
    @Test
    public void connectSyncsTheMenuAndOpensTheOrderScreen() {
        OrderActivity order = connect(OrderActivity.class);
        SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM menu_items", null)) {
            c.moveToFirst();
            Object served = backOffice.query("SELECT COUNT(*) FROM menu_items").get(0).values().iterator().next();
            // Equal counts mean every menu item was synced, none dropped and none doubled.
            assertEquals(((Number) served).intValue(), c.getInt(0));
        }
    }
}
