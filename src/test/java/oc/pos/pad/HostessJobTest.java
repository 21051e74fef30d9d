/*
 * Drives the hostess screen, reached from the launcher once hostess_app is on, and reads each
 * table's state from where its check mark is laid out rather than from text. The first test
 * presses each row's Available, Hold and Unavailable buttons and checks the marks at once. It then
 * polls the local tables_info until the server's replies land and compares them with the back
 * office. The second test changes a status on the back office only, reloads through Update Tables,
 * and checks that a pause and resume do not add more table columns.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The hostess screen lists sections and tables and holds, seats and closes tables. */
@RunWith(RobolectricTestRunner.class)
public class HostessJobTest extends AppHarness {
    /** Where the check mark of a table row sits: left of Hold (8) = Open, left of Closed (9) = Hold, right = Closed. */
    static String mark(LinearLayout tables, int table) {
        RelativeLayout row = (RelativeLayout) row(tables, table);
        View check = null;
        // The last ImageView in the row is taken as the mark; with none, check stays null and
        // reading its layout params fails.
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof ImageView) check = row.getChildAt(i);
        int[] rules = ((RelativeLayout.LayoutParams) check.getLayoutParams()).getRules();
        // For example, a mark placed left of view 8 sits just left of the Hold button, which reads
        // as Open.
        if (rules[RelativeLayout.LEFT_OF] == 8) return "Open";
        if (rules[RelativeLayout.LEFT_OF] == 9) return "Hold";
        // A mark with neither rule reads none, so a broken layout fails the caller's assertEquals
        // instead of passing as Closed.
        return rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "Closed" : "none";
    }

    /** The row of a table (searched among the rows only: a row's buttons carry small ids too). */
    static View row(LinearLayout tables, int table) {
        // Only direct children are searched, so a button inside a row whose id equals the table
        // number is never matched.
        for (int i = 0; i < tables.getChildCount(); i++)
            if (tables.getChildAt(i).getId() == table) return tables.getChildAt(i);
        // Null lets waitFor keep polling until the rebuilt list holds the row.
        return null;
    }

    static String status(SQLiteDatabase db, int table) {
        android.database.Cursor c = db.rawQuery("SELECT hostess_status FROM tables_info WHERE table_id=" + table, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    private String serverStatus(int table) {
        // The first row's map holds the one selected column, turned to text so it compares with
        // the status strings.
        return String.valueOf(backOffice.query("SELECT hostess_status FROM tables_info WHERE table_id = ?", table)
                .get(0).values().iterator().next());
    }

    @Test
    public void holdSeatAndCloseTables() {
        backOffice.setSetting("hostess_app", "Y");
        HostessActivity hostess = connect(HostessActivity.class);
        LinearLayout sections = hostess.findViewById(R.id.table_choices_holder);
        LinearLayout tables = hostess.findViewById(R.id.linear_tables_holder);
        assertEquals(4, sections.getChildCount());  // All Tables, Dining Room, Patio, Update Tables
        assertEquals(7, tables.getChildCount());
        assertEquals("Open", mark(tables, 4));
        assertEquals("Closed", mark(tables, 5));

        // Button ids repeat in every row, so each click is scoped to its table's row.
        click(row(tables, 4), 8);  // Hold
        click(row(tables, 5), 7);  // Available
        click(row(tables, 6), 9);  // Unavailable
        assertEquals("Hold", mark(tables, 4));
        assertEquals("Open", mark(tables, 5));
        assertEquals("Closed", mark(tables, 6));
        SQLiteDatabase db = hostess.openOrCreateDatabase("ocpos", 0, null);
        // The marks move at once, but the local status changes only after the server replies, so
        // all three tables are polled together.
        waitFor("the server's replies", () -> "Hold".equals(status(db, 4)) && "Open".equals(status(db, 5))
                && "Closed".equals(status(db, 6)));
        assertEquals("Hold", serverStatus(4));
        assertEquals("Open", serverStatus(5));
        assertEquals("Closed", serverStatus(6));

        // Section button 2 filters the list to the Patio's two tables.
        click(sections, 2);  // Patio
        assertEquals(2, tables.getChildCount());
    }

    @Test
    public void updateTablesTakesTheServersHolds() {
        backOffice.setSetting("hostess_app", "Y");
        HostessActivity hostess = connect(HostessActivity.class);
        // The status changes only on the server, so the screen and the local row keep the old
        // value until Update Tables is pressed.
        backOffice.execute("UPDATE tables_info SET hostess_status = 'Hold' WHERE table_id = 2");
        LinearLayout sections = hostess.findViewById(R.id.table_choices_holder);
        // Update Tables is the last section button.
        View update = sections.getChildAt(sections.getChildCount() - 1);
        update.performClick();
        LinearLayout tables = hostess.findViewById(R.id.linear_tables_holder);
        waitFor("the table list rebuilt", () -> row(tables, 2) != null && "Hold".equals(mark(tables, 2)));
        assertEquals("Hold", status(hostess.openOrCreateDatabase("ocpos", 0, null), 2));

        // shown again, the screen builds its two columns afresh instead of adding a second pair
        ViewGroup holder = hostess.findViewById(R.id.relative_table_holder);
        int columns = holder.getChildCount();
        // Pausing and resuming through the instrumentation re-runs the screen's lifecycle on the
        // same activity; an unchanged child count shows the columns were replaced, not added to.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(hostess);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(hostess);
        assertEquals(columns, holder.getChildCount());
    }
}
