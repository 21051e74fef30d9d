package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import java.math.BigDecimal;
import java.util.Map;
import oc.pos.pad.standin.UniMagReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import stubs.gateway.MercuryGateway;

/**
 * Credit card payment on PaymentActivity with the audio-jack reader (reader 2, chosen in
 * the launcher's menu): the credit tender asks the reader for a card and opens the swipe popup; a
 * swiped or keyed card goes to the card gateway, and its approval is kept in orders_credit and
 * posted to the back office.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniMagReaderStandIn.Jack.class)
public class CreditCardJobTest extends PaymentHarness {
    private final UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
    private MercuryGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = MercuryGateway.start();
        for (String on : new String[] {"accept_credit", "server_accept_credit", "credit", "active_credit_cards"})
            backOffice.setSetting(on, "Y");
    }

    /** The payment screen leaves (its swipe stops) and the reader is released. */
    @After
    public void stopGateway() throws Exception {
        if (payment != null) {
            payment.pause();
            ((OrderCounterApplication) RuntimeEnvironment.getApplication()).getCreditService().closeShuttleSwipe();
        }
        gateway.stop();
    }

    /** The shuttle chosen in the launcher's menu and plugged in; the payment screen, reader connected. */
    private PaymentActivity checkoutWithShuttle() {
        shadowOf(Robolectric.buildActivity(ConnectionActivity.class).setup().get()).clickMenuItem(R.id.idtech_shuttle_menu);
        shuttle.plugIn();
        PaymentActivity pay = checkout();
        pay.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        waitFor("the reader to connect", () -> !ShadowLog.getLogsForTag("CreditService 14").isEmpty());
        return pay;
    }

    /** $1.00 keyed in, the credit tender pressed: the swipe popup that shows once the reader waits for a card. */
    private static PopupWindow creditTender(PaymentActivity pay) {
        PopupWindow before = latestPopup();
        key(pay, "1.00");
        click(pay.getWindow().getDecorView(), R.id.payment_credit);
        waitFor("the swipe popup", () -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup();
    }

    /** Manual Entry on the swipe popup, the card's number and expiry (MMYY) typed in, Submit, with the screen's queued work not yet run. */
    private static void keyCard(PopupWindow swipe, String number, String expiry) {
        click(swipe.getContentView(), 2);
        ViewGroup holder = (ViewGroup) swipe.getContentView();
        View manual = holder.getChildAt(holder.getChildCount() - 1);
        ((EditText) manual.findViewById(20)).setText(number);
        ((EditText) manual.findViewById(21)).setText(expiry);
        ((EditText) manual.findViewById(22)).setText("JANE ROE");
        manual.findViewById(5).performClick();
    }

    private static long localCredits(PaymentActivity pay) {
        try (SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null)) {
            return DatabaseUtils.queryNumEntries(db, "orders_credit");
        }
    }

    /**
     * The approval kept on the tablet holds the back office's credit id, the back office's row the
     * tablet's, and both keep the gateway's token and acquirer data under the same names.
     */
    private void assertRecordedAndPosted(PaymentActivity pay, String cardholder, String issuer) {
        waitFor("the back office's credit id", () -> {
            try (SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null);
                    Cursor c = db.rawQuery("SELECT credit_id FROM orders_credit", null)) {
                return c.moveToFirst() && !c.isNull(0);
            }
        });
        Map<String, Object> posted = row("SELECT * FROM orders_credit");
        assertEquals(0, new BigDecimal("1.00").compareTo((BigDecimal) posted.get("amount")));
        assertEquals(cardholder, posted.get("cardholder"));
        assertEquals(issuer, posted.get("issuer"));
        try (SQLiteDatabase db = pay.openOrCreateDatabase("ocpos", 0, null);
                Cursor c = db.rawQuery("SELECT credit_id, local_credit_id, amount, cardholder, approved, transaction_token, acq_ref_data"
                        + " FROM orders_credit", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(((Number) posted.get("credit_id")).intValue(), c.getInt(0));
            assertEquals(((Number) posted.get("srv_local_credit_id")).intValue(), c.getInt(1));
            assertEquals(1.00, c.getDouble(2), 0.001);
            assertEquals(cardholder, c.getString(3));
            assertEquals("A", c.getString(4));
            assertEquals(posted.get("transaction_token"), c.getString(5));
            assertEquals(posted.get("acq_ref_data"), c.getString(6));
        }
    }

    @Test
    public void aSwipeOnTheShuttleIsApprovedKeptAndPostedAndTheBalanceFalls() {
        PaymentActivity pay = checkoutWithShuttle();
        double total = amount(pay.findViewById(18));
        PopupWindow swipe = creditTender(pay);
        shuttle.swipe(UniMagReaderStandIn.cardFrame());

        assertRecordedAndPosted(pay, "DOE/JOHN", "OTHER");
        assertFalse(swipe.isShowing());
        assertEquals(total - 1.00, amount(pay.findViewById(18)), 0.001);
    }

    @Test
    public void aKeyedCardIsApprovedKeptAndPostedAndTheBalanceFalls() {
        PaymentActivity pay = checkoutWithShuttle();
        double total = amount(pay.findViewById(18));
        PopupWindow swipe = creditTender(pay);
        keyCard(swipe, "4111111111111111", "1239");
        assertTrue("Submit returns before the gateway answers", swipe.isShowing());

        assertRecordedAndPosted(pay, "JANE ROE", "VISA");
        assertFalse(swipe.isShowing());
        assertEquals(total - 1.00, amount(pay.findViewById(18)), 0.001);
    }

    /** The gateway's two refusals: an Error (number failing the Luhn check) and a Declined (expired card). */
    @Test
    public void aRefusedCardShowsItsMessageAndTakesNothing() {
        PaymentActivity pay = checkoutWithShuttle();
        double total = amount(pay.findViewById(18));
        keyCard(creditTender(pay), "4111111111111112", "1239");
        answer(dialogSaying("Error: Invalid Field - Account Number"), DialogInterface.BUTTON_NEGATIVE);
        keyCard(creditTender(pay), "4111111111111111", "0120");
        dialogSaying("Declined");

        assertEquals(total, amount(pay.findViewById(18)), 0.001);
        assertEquals(0, localCredits(pay));
        assertTrue(backOffice.query("SELECT * FROM orders_credit").isEmpty());
    }
}
