/*
 * Tests the Bluetooth reader flow on top of PaymentHarness. Before each test one reader object is
 * made and paired; each test then logs in or checks out, opens SelectBluetoothDevice, and hands
 * the picker's result back to the calling activity itself, because each activity here is built on
 * its own under Robolectric. The private choose helper holds the shared check: one listed row ends
 * in the reader's address, clicking it finishes the picker, its result is replayed, and the app's
 * CreditService must then report a connection. The last test adds a gateway, back-office settings
 * and a swipe, and checks that the sale reaches both the back office and the local database.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;
import java.math.BigDecimal;
import java.util.Map;
import oc.pos.pad.addons.SelectBluetoothDevice;
import oc.pos.pad.services.CreditService;
import oc.pos.pad.standin.MagTekReaderStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import stubs.gateway.MercuryGateway;

/**
 * Pairing the MagTek Bluetooth reader (reader 1) through SelectBluetoothDevice; and a credit
 * payment made with a swipe on that reader.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingJobTest extends PaymentHarness {
    /**
     * The reader that pairReader pairs before each test; the paired-devices list is expected to
     * hold this one alone.
     */
    private MagTekReaderStandIn reader;

    @Before
    public void pairReader() {
        reader = new MagTekReaderStandIn("00:06:66:4B:2C:1D", "MagTek Bullet");
        reader.pair();
    }

    /**
     * The connection state is read from the application object's CreditService, not from the
     * activity, so it holds across the picker and the screen that opened it.
     */
    private CreditService credit(Activity a) {
        return ((OrderCounterApplication) a.getApplicationContext()).getCreditService();
    }

    /** In the device picker that {@code from} opened, the row of {@code device} chosen in list {@code listId}; the result handed back. */
    private void choose(Activity from, SelectBluetoothDevice picker, int listId, MagTekReaderStandIn device) {
        ListView list = picker.findViewById(listId);
        // Exactly one row is expected; in the scan test the paired reader answers too, so the
        // new-devices list must still hold only the nearby reader.
        assertEquals(1, list.getCount());
        // Rows read as name, newline, address, as the first test's exact match shows; only the
        // address part is checked here.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("\n" + device.address()));
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        // The finished picker's result code and intent are replayed into from, since nothing
        // delivers them between these separately built activities.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The connection may finish later, so waitFor idles the main looper every 20 ms until the
        // service reports it, failing after 30 seconds.
        waitFor("the reader to connect", () -> credit(from).isBluetoothDeviceConnected());
        assertTrue(device.isConnected());
    }

    @Test
    public void bluetoothMenuListsThePairedReaderAndTheChosenOneConnects() {
        OrderActivity order = login("1234");
        shadowOf(order).clickMenuItem(R.id.bluetooth_menu);
        SelectBluetoothDevice picker = nextActivity(order, SelectBluetoothDevice.class);
        // The row must show the reader's name and address in the format that choose checks.
        assertEquals("MagTek Bullet\n" + reader.address(), ((ListView) picker.findViewById(R.id.paired_devices)).getAdapter().getItem(0));
        choose(order, picker, R.id.paired_devices, reader);
    }

    /** Scan lists the readers found nearby that are not paired yet (the paired one is listed above). */
    @Test
    public void scanListsAnUnpairedReaderFoundNearbyAndItConnects() {
        MagTekReaderStandIn nearby = new MagTekReaderStandIn("00:06:66:4B:2C:2E", "MagTek Bullet 2");
        OrderActivity order = login("1234");
        shadowOf(order).clickMenuItem(R.id.bluetooth_menu);
        SelectBluetoothDevice picker = nextActivity(order, SelectBluetoothDevice.class);
        click(picker.getWindow().getDecorView(), R.id.button_scan);
        // Discovery answers come from the reader objects after the scan button, one per device;
        // the paired reader answers as well but must not land in the new-devices list.
        reader.answerScan(picker);
        nearby.answerScan(picker);
        // Idling lets the picker handle those answers before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        choose(order, picker, R.id.new_devices, nearby);
    }

    /** Bluetooth off: the picker leaves at once and nothing is built; no Bluetooth at all: a dialog says so. */
    @Test
    public void withoutBluetoothNoReaderIsChosen() {
        OrderActivity order = login("1234");
        // With the adapter disabled, the picker is expected to finish while being set up and show
        // a toast, so nextActivity returns an activity already finishing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(order).clickMenuItem(R.id.bluetooth_menu);
        SelectBluetoothDevice picker = nextActivity(order, SelectBluetoothDevice.class);
        assertTrue(picker.isFinishing());
        assertEquals(order.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        // Even this result is replayed, to show that the app does not connect from it.
        shadowOf(order).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(credit(order).isBluetoothDeviceConnected());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(order).clickMenuItem(R.id.bluetooth_menu);
        assertEquals("This device does not support Bluetooth", latestDialogTitle());
    }

    /** Credit with reader 1 unconnected opens the picker; then a swipe on the MagTek reader pays. */
    @Test
    public void magTekSwipeIsApprovedRecordedAndPosted() throws Exception {
        // The gateway runs only for this test and is stopped in finally even when an assertion
        // fails.
        MercuryGateway gateway = MercuryGateway.start();
        try {
            for (String s : new String[] {"accept_credit", "server_accept_credit", "credit", "active_credit_cards"})
                backOffice.setSetting(s, "Y");
            // Reader 1 is chosen through a separately built launcher's menu; CardReaderJobTest
            // shows this item storing 1.
            shadowOf(Robolectric.buildActivity(ConnectionActivity.class).setup().get()).clickMenuItem(R.id.magtech_bullet_menu);
            PaymentActivity pay = checkout();
            // The view with id 18 is read as the balance due, here and again after the sale.
            double total = amount(pay.findViewById(18));
            // Only $1.00 is entered, so the swipe pays part of the balance.
            press(pay, "$1.00");
            // With no reader connected, this first Credit press is expected to open the picker,
            // not the swipe popup.
            click(pay.getWindow().getDecorView(), R.id.payment_credit);
            choose(pay, nextActivity(pay, SelectBluetoothDevice.class), R.id.paired_devices, reader);

            // Pressed again now that the reader is connected, Credit must show the swipe popup.
            click(pay.getWindow().getDecorView(), R.id.payment_credit);
            waitFor("the swipe popup", () -> latestPopup() != null && latestPopup().isShowing());
            reader.swipe("FFFF9876543210E00002", "9AF0601789A3EB03C66265AC82B5A083", "DOE/JOHN");
            // Polls the back office until the sale row arrives.
            waitFor("the card sale in the back office", () -> !backOffice.query("SELECT * FROM orders_credit").isEmpty());

            Map<String, Object> sale = row("SELECT * FROM orders_credit");
            assertEquals(new BigDecimal("1.00"), sale.get("amount"));
            assertEquals("DOE/JOHN", sale.get("cardholder"));
            String[] idAndAmount = {String.valueOf(sale.get("credit_id")), "1.00"};
            // The same credit_id must reach the local orders_credit with amount 1.00, in exactly
            // one row.
            waitFor("the approval in local orders_credit with its return_id", () -> DatabaseUtils.queryNumEntries(
                    pay.OC_DB, "orders_credit", "credit_id = ? AND amount = ?", idAndAmount) == 1);
            // The balance drops by exactly the $1.00 charged.
            assertEquals(total - 1.00, amount(pay.findViewById(18)), 0.001);
        } finally {
            gateway.stop();
        }
    }
}
