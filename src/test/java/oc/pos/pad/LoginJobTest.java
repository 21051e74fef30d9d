/*
 * Logs in on the order screen's PIN numpad. A valid PIN shows the order screen, while a wrong PIN
 * and a clocked-out employee each raise a dialog with its own title.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Employee login on the order screen's PIN numpad. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppHarness {
    @Test
    public void validPinOpensTheOrderScreen() {
        OrderActivity order = login("1234");
        assertTrue(order.findViewById(R.id.swipe_view).isShown());
    }

    @Test
    public void wrongPinAndClockedOutEmployeeAreRefused() {
        connect(OrderActivity.class);
        waitFor("the login numpad", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow numpad = latestPopup();
        typeOnNumpad(numpad, "9999");
        assertEquals("Invalid Password", latestDialogTitle());
        // Dismissed so that the next PIN's dialog becomes the latest one whose title is read.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        typeOnNumpad(numpad, "3333");
        assertEquals("Not Clocked In", latestDialogTitle());
        // The numpad stays open after both refusals.
        assertTrue(numpad.isShowing());
    }
}
