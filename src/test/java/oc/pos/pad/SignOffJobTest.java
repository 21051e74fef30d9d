/*
 * Drives the three ways of leaving the order screen after logging in with the code "1234". Sign
 * Off and thirty idle minutes must both bring a new login numpad popup, and the exit menu item
 * must start ConnectionActivity. newNumpadAfter compares popups by identity with the one shown at
 * login, so only a fresh PopupNumpad counts.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labelled;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import java.time.Duration;
import oc.pos.pad.popups.PopupNumpad;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Sign off, idle timeout and exit, from the order screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOffJobTest extends AppHarness {
    private static PopupWindow newNumpadAfter(PopupWindow old) {
        // Checking the type as well as the identity keeps any other popup from passing as the
        // login numpad.
        waitFor("the login numpad again", () -> latestPopup() != old && latestPopup().isShowing()
                && latestPopup() instanceof PopupNumpad);
        return latestPopup();
    }

    @Test
    public void signOffButtonReturnsToTheLoginNumpad() {
        OrderActivity order = login("1234");
        PopupWindow first = latestPopup();
        labelled(order.findViewById(R.id.extra1), "Sign Off").performClick();
        newNumpadAfter(first);
    }

    @Test
    public void thirtyIdleMinutesReturnToTheLoginNumpad() {
        OrderActivity order = login("1234");
        PopupWindow first = latestPopup();
        // This drains any activity start already recorded, so the null check below sees only what
        // the idle time itself starts.
        shadowOf(order).getNextStartedActivity();
        // At 29 idle minutes nothing is started; one more minute, 30 in all, starts the relaunch
        // intent, which carries timeout=true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(shadowOf(order).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent relaunch = shadowOf(order).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("timeout", false));
        // REORDER_TO_FRONT brings the running order screen back with the new intent.
        Instrumentation instrumentation = ReflectionHelpers.getField(order, "mInstrumentation");
        // The pause, new intent and resume are replayed in lifecycle order because the test has to
        // deliver the relaunch intent by hand.
        instrumentation.callActivityOnPause(order);
        instrumentation.callActivityOnNewIntent(order, relaunch);
        instrumentation.callActivityOnResume(order);
        newNumpadAfter(first);
    }

    @Test
    public void exitReturnsToTheLauncher() {
        OrderActivity order = login("1234");
        // The menu handler is called directly with a RoboMenuItem, so no menu has to be inflated
        // or opened.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.exit_app));
        nextActivity(order, ConnectionActivity.class);
    }
}
