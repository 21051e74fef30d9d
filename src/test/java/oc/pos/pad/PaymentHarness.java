package oc.pos.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The way to the payment screen for the payment jobs: log in, take a To Go cola, submit it and
 * press Checkout on the order screen's button bar.
 */
public abstract class PaymentHarness extends AppHarness {
    protected OrderActivity order;
    protected ActivityController<PaymentActivity> payment;

    /** The clickable view showing {@code text}, searched depth-first from {@code v}. */
    protected static View withText(View v, String text) {
        // contentEquals compares any CharSequence, spanned text included. Only views with a click
        // listener count, so a plain label showing the same text is passed over.
        return ViewLabels.find(v, TextView.class, t -> text.contentEquals(t.getText()) && t.hasOnClickListeners());
    }

    protected static void press(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        // withText returns null when no clickable view shows the text.
        if (v == null) throw new AssertionError("no button " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this message and returns it. */
    protected static AlertDialog dialogSaying(String message) {
        waitFor("a dialog saying " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected PaymentActivity checkout() {
        return checkout("1234");
    }

    protected PaymentActivity checkout(String pin) {
        // With no taps given, the order is a single Cola.
        return checkout(pin, "Drinks", "Soft Drinks", "Cola");
    }

    /** Checkout of a To Go order of the buttons tapped: category, menu, item, its options and DONE. */
    protected PaymentActivity checkout(String pin, String... taps) {
        order = login(pin);
        order.onOptionsItemSelected(new RoboMenuItem(R.id.to_go_menu));
        for (String tap : taps) press(order, tap);
        press(order, "Submit Order");
        // The first dialog after Submit is the confirmation, answered with its positive button.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        answer(dialogSaying("Order Successfully Added"), DialogInterface.BUTTON_POSITIVE);
        press(order, "Checkout");
        // The started activity is only recorded, so the payment screen is built from that intent
        // and receives its extras.
        Intent next = shadowOf(order).getNextStartedActivity();
        if (next == null || !PaymentActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("Checkout did not start the payment screen");
        payment = Robolectric.buildActivity(PaymentActivity.class, next).setup();
        return payment.get();
    }

    /** The amount a text view of the payment screen shows, e.g. the balance key "$1.96". */
    protected static double amount(View v) {
        // Only '$' is removed; any other character left makes parseDouble throw. For example,
        // "$1.96" gives 1.96.
        return Double.parseDouble(((TextView) v).getText().toString().replace("$", ""));
    }

    /** The first row the back-office stand-in answers, its labels in any case. */
    protected Map<String, Object> row(String sql, Object... params) {
        // Keys are case-insensitive, so callers may name columns in any case. With no row, get(0)
        // throws.
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.putAll(backOffice.query(sql, params).get(0));
        return row;
    }

    /** Types an amount into the payment screen's entry field, as with the Key In keyboard. */
    protected static void key(PaymentActivity pay, String amount) {
        ((TextView) pay.findViewById(R.id.entry)).setText(amount);
        // The text is set directly without pressing keys. Idling lets the screen react to it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
