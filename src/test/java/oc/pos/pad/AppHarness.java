package oc.pos.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import stubs.backoffice.BackOffice;

/**
 * Starts the back-office stand-in on this machine and drives the app from its launcher, the way a
 * person at a portrait tablet would. The address comes from -Dbackoffice.address (default 127.0.0.1).
 */
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public abstract class AppHarness {
    protected static final String ADDRESS = System.getProperty("backoffice.address", "127.0.0.1");
    protected BackOffice backOffice;

    @Before
    public void startBackOffice() throws Exception {
        backOffice = BackOffice.start(ADDRESS);
    }

    @After
    public void stopBackOffice() {
        if (backOffice != null) backOffice.stop();
    }

    /** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view with id " + id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that {@code from} starts next, and brings it up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types the stand-in's address into the manual connection popup and connects. */
    protected static void typeAddress(PopupWindow popup) {
        View pad = popup.getContentView();
        String[] parts = ADDRESS.split("\\.");
        for (int p = 0; p < 4; p++) {
            for (char c : parts[p].toCharArray()) click(pad, c - '0');
            if (p < 3) click(pad, 13);
        }
        click(pad, 12);
    }

    /** Connect on the launcher, then the address typed into the manual connection popup: the sync starts. */
    protected static void connectFrom(ConnectionActivity launcher) {
        click(launcher.getWindow().getDecorView(), 1);
        waitFor("the manual connection popup", () -> latestPopup() != null && latestPopup().isShowing());
        // with real graphics, windows are laid out on frames of the main looper's clock: let one pass
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        latestPopup().getContentView().findViewById(101).requestFocus(); // a tap on the first box
        typeAddress(latestPopup());
    }

    /** Launcher, Connect, the address typed in, sync: returns the screen that the sync opens. */
    protected <T extends Activity> T connect(Class<T> expected) {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        connectFrom(launcher);
        return nextActivity(launcher, expected);
    }

    /** Presses the digits of {@code number} and then the submit key of a PopupNumpad. */
    protected static void typeOnNumpad(PopupWindow numpad, String number) {
        View pad = numpad.getContentView();
        for (char c : number.toCharArray()) click(pad, c - '0');
        click(pad, 12);
    }

    /** The title of the dialog that shows last, once it shows. */
    protected static String latestDialogTitle() {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Connects, types the PIN on the login numpad and waits until the order screen is built. */
    protected OrderActivity login(String pin) {
        OrderActivity order = connect(OrderActivity.class);
        waitFor("the login numpad", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow numpad = latestPopup();
        typeOnNumpad(numpad, pin);
        waitFor("the order screen", () -> !numpad.isShowing() && order.findViewById(R.id.swipe_view) != null);
        return order;
    }

    /**
     * Takes coupon_hours away from the back office, starts a sync and counts the times in three
     * seconds that the sync asks for the coupon hours again; then serves them once more.
     */
    protected int couponHourRetriesInThreeSeconds(Runnable startSync) throws InterruptedException {
        backOffice.execute("ALTER TABLE coupon_hours RENAME TO coupon_hours_away");
        startSync.run();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int retries = (int) ShadowLog.getLogsForTag("LoadCoupons").stream().filter(l -> "hours".equals(l.msg)).count();
        backOffice.execute("ALTER TABLE coupon_hours_away RENAME TO coupon_hours");
        return retries;
    }

    /** A single value from the stand-in's store. */
    protected Object served(String sql, Object... params) {
        List<Map<String, Object>> rows = backOffice.query(sql, params);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }
}
