/*
 * Logs in as employee 2222, taps table 5's guest label, types a new count on the numpad, and
 * checks the label, the local tables_info row and the back office row. tap sends a real down and
 * up touch pair at the view's centre through the root view, not performClick, so whichever view
 * lies there takes it. It then idles the main looper so the posted click runs. The second round
 * checks that confirming an empty numpad changes nothing.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A table's guest button posts the guest count (numguests) and shows it. */
@RunWith(RobolectricTestRunner.class)
public class GuestCountJobTest extends AppHarness {
    /** Touches the screen at the middle of the view, so the touch reaches whichever view takes it. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the centre: for example, a view at x 100 with width 80 is touched
        // at x 140.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down at the same point, which together form a
        // single tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGuestButtonPostsAndShowsTheCount() throws Exception {
        OrderActivity order = login("2222");
        LinearLayout tables = order.findViewById(R.id.linear_tables_holder);
        TextView guests = (TextView) tables.findViewById(5).findViewById(-3);
        assertEquals("2 Guests", guests.getText().toString());
        tap(guests);
        waitFor("the guest numpad", () -> latestPopup() != null && latestPopup().isShowing());
        typeOnNumpad(latestPopup(), "4");
        assertEquals("4 Guests", guests.getText().toString());
        SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null);
        // The label is updated at once, but the local row is polled because it may be written only
        // later.
        waitFor("the local count", () -> TablesJobTest.count(db, "SELECT numGuests FROM tables_info WHERE table_id=5") == 4);
        assertEquals(4, ((Number) backOffice.query("SELECT numGuests FROM tables_info WHERE table_id = 5").get(0).values().iterator().next()).intValue());

        // Enter with nothing typed keeps the count and posts nothing.
        tap(guests);
        waitFor("the guest numpad", () -> latestPopup() != null && latestPopup().isShowing());
        typeOnNumpad(latestPopup(), "");
        // When nothing should happen there is nothing to wait for, so a fixed second is allowed
        // for any stray post before both counts are checked again.
        Thread.sleep(1000);
        assertEquals("4 Guests", guests.getText().toString());
        assertEquals(4, ((Number) backOffice.query("SELECT numGuests FROM tables_info WHERE table_id = 5").get(0).values().iterator().next()).intValue());
    }
}
