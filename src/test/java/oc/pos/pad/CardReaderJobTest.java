/*
 * Clicks each reader item of the launcher's menu and reads the choice back through a new
 * OCpreferences each time, so the value must be stored where a fresh instance finds it. The
 * expected codes are 2 for idtech_shuttle_menu, 1 for magtech_bullet_menu and 0 for
 * no_reader_menu.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card reader chosen in the launcher's menu is the one the payment screen reads. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderJobTest extends AppHarness {
    @Test
    public void readerMenuItemsStoreTheReaderThePaymentScreenReads() {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.idtech_shuttle_menu);
        assertEquals(2, new OCpreferences(launcher).getCardReader());
        shadowOf(launcher).clickMenuItem(R.id.magtech_bullet_menu);
        assertEquals(1, new OCpreferences(launcher).getCardReader());
        shadowOf(launcher).clickMenuItem(R.id.no_reader_menu);
        assertEquals(0, new OCpreferences(launcher).getCardReader());
    }
}
