package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The tables page of the order screen, its section buttons, and opening a table. */
@RunWith(RobolectricTestRunner.class)
public class TablesJobTest extends AppHarness {
    /** The labels of the table rows shown, in order. */
    static String rows(LinearLayout tables) {
        StringBuilder s = new StringBuilder();
        // A row's label is the first TextView of that row.
        for (int i = 0; i < tables.getChildCount(); i++)
            s.append(i == 0 ? "" : ",").append(((TextView) ((ViewGroup) tables.getChildAt(i)).getChildAt(0)).getText());
        return s.toString();
    }

    static String orderType(OrderActivity order) {
        // Reads "Order: <type>"; a bare "Order: Table" means no table was opened.
        return String.valueOf(((TextView) order.findViewById(R.id.main2).findViewById(R.id.toptext)).getText());
    }

    /**
     * Reads the first column of the first row, so the query must return a row; count(*) always
     * does.
     */
    static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void sectionsFilterTheTablesAndATappedTableOpensItsOrder() {
        OrderActivity order = login("2222");
        LinearLayout tables = order.findViewById(R.id.linear_tables_holder);
        LinearLayout sections = order.findViewById(R.id.table_choices_holder);
        assertEquals("1,2,3,4,5,P1,P2", rows(tables));
        click(sections, 2);   // Patio
        assertEquals("P1,P2", rows(tables));
        sections.getChildAt(0).performClick();  // All Tables (id -1, which findViewById never finds)
        assertEquals("1,2,3,4,5,P1,P2", rows(tables));

        // a free table asks for the guests first
        click(tables, 4);
        // The guest numpad opens as a popup after the click is handled, so the test waits for it.
        waitFor("the guest numpad", () -> latestPopup() != null && latestPopup().isShowing());
        typeOnNumpad(latestPopup(), "3");
        assertEquals("Order: Table 4", orderType(order));

        // Bob's table 5 opens his order 1001 (cheeseburger and cola)
        click(tables, 5);
        // The app's own local database, so the test can see what the table loaded.
        SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null);
        // The order loads asynchronously; wait until both of its lines have arrived.
        waitFor("order 1001 on the screen",
                () -> count(db, "SELECT count(*) FROM current_order_items WHERE returned_id=1001") == 2);
        assertEquals("Order: Table 5", orderType(order));
        assertEquals(2, count(db, "SELECT count(*) FROM current_order_items WHERE returned_id=1001 AND item_id IN (100,200)"));
        // the cheeseburger's option comes back under its name
        assertEquals(1, count(db, "SELECT count(*) FROM current_order_options WHERE option_name='Medium'"));
    }

    @Test
    public void theFirstTablesOpenToo() {
        // table ids 1 and 2 are also the ids of the views inside each table row
        OrderActivity order = login("2222");
        LinearLayout tables = order.findViewById(R.id.linear_tables_holder);
        // Rows are clicked by position, because a lookup by id 1 or 2 could hit a view inside a
        // row.
        tables.getChildAt(0).performClick();
        waitFor("the guest numpad", () -> latestPopup() != null && latestPopup().isShowing());
        typeOnNumpad(latestPopup(), "2");
        assertEquals("Order: Table 1", orderType(order));
        tables.getChildAt(1).performClick();
        waitFor("the guest numpad", () -> latestPopup() != null && latestPopup().isShowing());
        typeOnNumpad(latestPopup(), "2");
        assertEquals("Order: Table 2", orderType(order));
        // After the numpad, the guest count shows in the second part of the table's row.
        assertEquals("2 Guests", String.valueOf(((TextView) ((ViewGroup) ((ViewGroup) tables.getChildAt(1)).getChildAt(1)).getChildAt(0)).getText()));
    }

    @Test
    public void anotherServersTableIsRefused() {
        // Table 6 becomes occupied and owned by server 1.
        backOffice.execute("UPDATE tables_info SET status = 1, server_id = 1 WHERE table_id = 6");
        OrderActivity order = login("2222");
        click(order.findViewById(R.id.linear_tables_holder), 6);
        assertEquals("You Cannot Open This Table", latestDialogTitle());
        // The refusal leaves the type at a bare "Table", with no number.
        assertEquals("Order: Table", orderType(order));
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));  // the order was not opened, so its type is free
        assertEquals("Order: To Go", orderType(order));
    }
}
