package oc.pos.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Steps on the order screen shared by the order-sending jobs (15-19). */
abstract class OrderScreenSteps extends AppHarness {

    /** Logs in as Alice and makes the order a To Go order (options menu), so no table is needed. */
    protected OrderActivity loginToGo() {
        OrderActivity order = login("1234");
        // The menu action is not followed by a table choice.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        // Idling runs the work the menu action posts before the order is used.
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    /** Burgers → Cheeseburger → its required Cooking Temp set: Medium → Done. */
    protected static void takeCheeseburger(OrderActivity order) {
        View menu = order.findViewById(R.id.itemsHolder2);
        click(menu, 10);
        click(order.findViewById(R.id.itemsHolder2), 100);
        // 1001 is Medium, which fills the required set, so Done is accepted.
        click(order.findViewById(R.id.itemsHolder2), 1001);
        withText(order.findViewById(R.id.optionsetHolder2), "DONE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Soft Drinks → Cola (an item with no option sets: a tap takes it). */
    protected static void takeCola(OrderActivity order) {
        // Category 2 holds Soft Drinks. A tap on Cola takes it straight into the order.
        click(order.findViewById(R.id.categoryHolder2), 2);
        click(order.findViewById(R.id.itemsHolder2), 20);
        click(order.findViewById(R.id.itemsHolder2), 200);
    }

    /** Presses the button-bar button that shows {@code label}. */
    protected static void pressBarButton(OrderActivity order, String label) {
        withText(order.findViewById(R.id.extra1), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View withText(View root, String text) {
        View found = ViewLabels.labelled(root, text);
        // Fails naming the missing text rather than with a NullPointerException further on.
        if (found == null) throw new AssertionError("no view showing \"" + text + "\"");
        return found;
    }

    /** The showing alert dialog (not a progress dialog) whose title or message is {@code text}, once it shows. */
    protected static AlertDialog dialog(String text) {
        // A one-element array lets the lambda hand back the match, since a lambda cannot assign a
        // local variable.
        AlertDialog[] hit = new AlertDialog[1];
        try {
            waitFor("a dialog \"" + text + "\"", () -> (hit[0] = showing(text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; showing: " + shownTexts());
        }
        return hit[0];
    }

    /** Answers the dialog showing {@code text} with its positive button. */
    protected static void answerYes(String text) {
        dialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                // The title or the message must match exactly. String.valueOf turns a missing one
                // into "null" rather than throwing.
                if (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                        || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    private static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Unlike showing, this list includes progress dialogs.
            if (d instanceof AlertDialog && d.isShowing()) {
                texts.add(shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
            }
        }
        return texts;
    }

    /** Rows of the app's own SQLite database, each as its column values in text. */
    protected static List<String[]> local(OrderActivity order, String sql, String... args) {
        // The database is opened for each call and closed in finally, after the cursor is closed.
        // Each value comes back as text, or null.
        SQLiteDatabase db = order.openOrCreateDatabase("ocpos", 0, null);
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
