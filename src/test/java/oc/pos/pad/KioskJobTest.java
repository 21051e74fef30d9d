package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import oc.pos.pad.standin.UniMagReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

import stubs.gateway.MercuryGateway;

/**
 * Kiosk self-order. With the server's kiosk_mode on, the sync opens KioskActivity; the
 * customer taps the screen saver, picks a category in the drawer and an item, chooses its options,
 * opens My Order and checks out with a swipe on the audio-jack reader (reader 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniMagReaderStandIn.Jack.class)
public class KioskJobTest extends AppHarness {
    private MercuryGateway gateway;
    private final UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
    private KioskActivity kiosk;

    @Before
    public void startGateway() throws Exception {
        gateway = MercuryGateway.start();
    }

    /** The kiosk leaves the screen (its card receiver goes) and its reader is released. */
    @After
    public void stopGateway() throws Exception {
        if (kiosk != null) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(kiosk);
            kiosk.credit.closeShuttleSwipe();
        }
        gateway.stop();
    }

    /** Kiosk mode on, reader in the jack, connect: the kiosk's screen saver, reader connected. */
    private void kioskWithReader() {
        shuttle.plugIn();
        backOffice.setSetting("kiosk_mode", "Y");
        kiosk = connect(KioskActivity.class);
        kiosk.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        waitFor("the reader to connect", () -> !ShadowLog.getLogsForTag("CreditService 14").isEmpty());
    }

    /** Kiosk mode on, connect, the screen saver tapped: the menu of the first category. */
    private View kioskMenu() {
        backOffice.setSetting("kiosk_mode", "Y");
        kiosk = connect(KioskActivity.class);
        View root = kiosk.getWindow().getDecorView();
        click(root, R.id.kiosk_filter);
        return root;
    }

    /** Screen saver tapped, Burgers from the category drawer, a medium cheeseburger added, My Order. */
    private void orderCheeseburger() {
        View root = kiosk.getWindow().getDecorView();
        click(root, R.id.kiosk_filter);
        click(root, R.id.kiosk_menucats);
        click(kiosk.findViewById(R.id.content), 1);
        kiosk.findViewById(R.id.kiosk_menuholder).findViewById(100).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View options = latestPopup().getContentView();
        Spinner temperature = ViewLabels.find(options, Spinner.class,
                s -> s.getAdapter().getCount() > 2 && "Medium".equals(s.getAdapter().getItem(2)));
        temperature.setSelection(2);
        ViewLabels.find(options, Button.class, b -> b.getId() == -2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(root, R.id.kiosk_myorder);
    }

    /** Checkout on My Order, then a card swiped once the swipe popup shows. */
    private void checkoutWithSwipe() {
        PopupWindow before = latestPopup();
        click(kiosk.getWindow().getDecorView(), R.id.kiosk_checkout);
        waitFor("the swipe popup", () -> latestPopup() != before && latestPopup().isShowing());
        shuttle.swipe(UniMagReaderStandIn.cardFrame());
    }

    @Test
    public void checkoutPostsTheOrderWithItsCardPaymentToOrderkiosk() {
        kioskWithReader();
        assertTrue("kiosk images downloaded", new File(kiosk.getFilesDir(), "k_cheeseburger.png").exists());
        orderCheeseburger();
        View root = kiosk.getWindow().getDecorView();
        assertTrue(ViewLabels.labelled(root, "Cheeseburger") != null);
        String shown = ((TextView) kiosk.findViewById(R.id.total1)).getText().toString();
        BigDecimal total = new BigDecimal(shown.substring(shown.indexOf('$') + 1));
        checkoutWithSwipe();
        waitFor("the kiosk order in the back office", () -> !backOffice.query("SELECT * FROM orders_credit").isEmpty());

        Map<String, Object> order = backOffice.query("SELECT * FROM orders_pending WHERE method = 'K'").get(0);
        Object id = order.get("id");
        assertEquals("C", order.get("status"));
        assertEquals("Y", order.get("paid"));
        List<Map<String, Object>> items = backOffice.query("SELECT l.itemID, o.option_name FROM pending_order l"
                + " JOIN pending_options o ON o.unique_id = l.unique_id WHERE l.id = ?", id);
        assertEquals(1, items.size());
        assertEquals(100, ((Number) items.get(0).get("itemID")).intValue());
        assertEquals("Medium", items.get(0).get("option_name"));
        Map<String, Object> invoice = backOffice.query("SELECT * FROM invoices WHERE order_id = ?", id).get(0);
        assertEquals(0, total.compareTo((BigDecimal) invoice.get("total")));
        assertEquals(0, total.compareTo((BigDecimal) invoice.get("credit_paid")));
        assertEquals(0, new BigDecimal("8.95").compareTo((BigDecimal) invoice.get("subtotal")));
        Map<String, Object> credit = backOffice.query("SELECT * FROM orders_credit").get(0);
        assertEquals(id, credit.get("order_id"));
        assertEquals(invoice.get("invoice_id"), credit.get("invoice_id"));
        assertEquals(0, total.compareTo((BigDecimal) credit.get("amount")));
        assertEquals("DOE/JOHN", credit.get("cardholder"));
    }

    /**
     * The kiosk stays on My Order once paid, so Checkout can be swiped again: that post has no items
     * left to send, so no second order reaches the back office, and the post ends.
     */
    @Test
    public void checkoutSwipedAgainAfterPaymentPostsNoSecondOrder() {
        kioskWithReader();
        orderCheeseburger();
        checkoutWithSwipe();
        waitFor("the kiosk order in the back office", () -> !backOffice.query("SELECT * FROM orders_credit").isEmpty());
        waitFor("the first post to end", () -> !ShadowDialog.getLatestDialog().isShowing());

        checkoutWithSwipe();
        waitFor("the second approval", () -> DatabaseUtils.queryNumEntries(kiosk.OC_DB, "orders_credit") == 2);
        waitFor("the second post to end", () -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(1, backOffice.query("SELECT * FROM orders_pending WHERE method = 'K'").size());
        assertEquals(1, backOffice.query("SELECT * FROM invoices").size());
        assertEquals(1, backOffice.query("SELECT * FROM orders_credit").size());
    }

    /** Two items on one line of the back office's layout: the category shows both, one row each. */
    @Test
    public void twoItemsOnOneLineBothShow() {
        backOffice.execute("UPDATE tablet_kiosk_items SET location = 1 WHERE item_id = 101");
        kioskMenu();
        View items = kiosk.findViewById(R.id.kiosk_menuholder);
        assertTrue(items.findViewById(100) != null && items.findViewById(101) != null);
    }

    /** Without category selection in the setup, My Order still opens the order and its checkout. */
    @Test
    public void myOrderOpensWithoutCategorySelection() {
        backOffice.execute("UPDATE settings_tablet_kiosk SET select_cat = 'N'");
        click(kioskMenu(), R.id.kiosk_myorder);
        assertTrue(kiosk.findViewById(R.id.kiosk_checkout) != null);
    }

    /**
     * With real bitmap decoding, category and cancel pictures that the back office does not have: the
     * categories, the item's options and the swipe popup show with plain buttons.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missingPicturesLeavePlainButtons() {
        backOffice.execute("UPDATE settings_tablet_kiosk SET cat_img = 'k_none.png', cancel_img = 'k_none.png'");
        kioskWithReader();
        orderCheeseburger();
        assertTrue(ViewLabels.labelled(kiosk.findViewById(R.id.content), "Burgers") != null);
        PopupWindow before = latestPopup();
        click(kiosk.getWindow().getDecorView(), R.id.kiosk_checkout);
        waitFor("the swipe popup", () -> latestPopup() != before && latestPopup().isShowing());
        assertTrue(ViewLabels.labelled(latestPopup().getContentView(), "Cancel") != null);
    }

    /**
     * The idle timeout shows the screen saver; once it is tapped away, the timeout counts again from
     * the start, so the next screen saver takes the whole timeout (two intervals here) again.
     */
    @Test
    public void theTimeoutRunsOnceAgainAfterTheScreenSaver() {
        backOffice.execute("UPDATE settings_tablet_kiosk SET timeout = 2");
        View root = kioskMenu();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(2 * KioskActivity.TIMEOUT_INTERVAL));
        Intent saver = shadowOf(kiosk).getNextStartedActivity();
        assertTrue(saver.getBooleanExtra("timeout", false));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(kiosk);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(kiosk, saver);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(kiosk);
        click(root, R.id.kiosk_filter);

        main.idleFor(Duration.ofMillis(KioskActivity.TIMEOUT_INTERVAL));
        assertEquals(null, shadowOf(kiosk).getNextStartedActivity());
        main.idleFor(Duration.ofMillis(KioskActivity.TIMEOUT_INTERVAL));
        assertTrue(shadowOf(kiosk).getNextStartedActivity().getBooleanExtra("timeout", false));
    }
}
