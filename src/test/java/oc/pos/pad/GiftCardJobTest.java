package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gift card tender asks the back office for a keyed card's balance and shows it. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardJobTest extends PaymentHarness {

    @Test
    public void aKeyedCardsBalanceIsAskedOfTheServerAndShown() {
        // Set on the server before checkout, so the balance shown can only come from the server.
        backOffice.execute("UPDATE giftcards SET balance = 12.34 WHERE giftcard_num = '6006491234567890'");
        PaymentActivity pay = checkout();
        click(pay.getWindow().getDecorView(), R.id.payment_giftcard);
        PopupWindow swipe = latestPopup();
        assertTrue(swipe.isShowing());
        // Child 2 of the swipe popup is Manual Entry.
        click(swipe.getContentView(), 2);
        // the manual form is laid over the swipe screen in the same holder
        ViewGroup holder = (ViewGroup) swipe.getContentView();
        View manual = holder.getChildAt(holder.getChildCount() - 1);
        ((EditText) manual.findViewById(20)).setText("6006491234567890");
        // Child 5 of the manual form is Submit.
        click(manual, 5);

        // The leading space is part of the message text.
        dialogSaying(" Balance: $12.34");
        assertEquals("Gift Card Balance", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertFalse(swipe.isShowing());
    }
}
