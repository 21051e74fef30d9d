/*
 * Opens the launcher's MAC address menu item and checks its dialog: the title is fixed and the
 * address is in the message.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's menu shows the device's MAC address. */
@RunWith(RobolectricTestRunner.class)
public class MacAddressJobTest extends AppHarness {
    @Test
    public void macAddressMenuShowsTheDevicesMac() {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.mac_address_menu);
        assertEquals("MAC Address: ", latestDialogTitle());
        // The expected value is read from WifiManager as the test environment reports it, so no
        // fixed address is assumed.
        String mac = ((WifiManager) launcher.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertEquals(mac, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
