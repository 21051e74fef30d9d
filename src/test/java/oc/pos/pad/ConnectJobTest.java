package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
            assertEquals(((Number) served).intValue(), c.getInt(0));
        }
    }

    /** A table that the back office fails to serve is asked for a second apart, and the sync ends once it is served. */
    @Test
    public void aFailingTableIsAskedForASecondApartUntilServed() throws Exception {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        int retries = couponHourRetriesInThreeSeconds(() -> connectFrom(launcher));
        assertTrue(retries + " retries", retries >= 1 && retries <= 4);
        nextActivity(launcher, OrderActivity.class);
    }
}
