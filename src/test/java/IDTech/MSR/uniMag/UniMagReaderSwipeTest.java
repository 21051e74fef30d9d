package IDTech.MSR.uniMag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import oc.pos.pad.OrderCounterApplication;
import oc.pos.pad.services.CreditService;
import oc.pos.pad.standin.UniMagReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The audio-jack reader as the payment screen drives it, against the reader stand-in: the
 * app's CreditService sets the reader up (InitializeReader: profile from the raw config XML),
 * starts a swipe (startShuttleSwipe), and the SDK's own classes decode the reader's audio into the
 * card data that CreditService's onReceiveMsgCardData turns into its "card response" broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniMagReaderStandIn.Jack.class)
public class UniMagReaderSwipeTest {
	private final UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
	/**
	 * A concurrent list, so waitFor can poll it while broadcasts are still being added without a
	 * ConcurrentModificationException.
	 */
	private final List<Intent> responses = new CopyOnWriteArrayList<Intent>();
	private CreditService credit;

	/**
	 * Polls for up to 20 s and idles the main looper between checks. Without the idle, broadcasts
	 * and callbacks posted to the main looper never run, and the condition never turns true.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// The timeout is checked only after a failed check, so a condition that already holds
			// returns at once.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** As PaymentActivity with reader 2: InitializeReader, the reader plugged in and connected, startShuttleSwipe. */
	@Before
	public void startSwipe() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				responses.add(intent);
			}
		}, new IntentFilter("card response"));
		shuttle.plugIn();
		credit = ((OrderCounterApplication) app).getCreditService();
		credit.setContext(app);
		credit.InitializeReader();
		// Sent after InitializeReader, matching the payment screen's order: plug-in first, then
		// connect.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		// The first log under this tag is the sign that the reader connected. The swipe must not
		// start before it.
		waitFor("the reader to connect", () -> !ShadowLog.getLogsForTag("CreditService 14").isEmpty());
		credit.startShuttleSwipe();
		waitFor("the swipe popup request", () -> !responses.isEmpty());
		// The popup request is removed here, so each test sees its card response at index 0.
		assertTrue(responses.remove(0).getBooleanExtra("popup", false));
	}

	@After
	public void release() {
		// Ends the swipe that startSwipe began, so it does not carry into the next test.
		credit.closeShuttleSwipe();
	}

	private static String hex(byte[] bytes, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++)
			s.append(String.format("%02x", bytes[i] & 0xff));
		return s.toString();
	}

	@Test
	public void aSwipeIsDecodedIntoTheCardDataThatCreditServiceBroadcasts() throws Exception {
		// The profile file must be in place before the swipe. Without it the card response would
		// carry an error.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "idt_unimagcfg_default.xml").exists());
		byte[] frame = UniMagReaderStandIn.cardFrame();
		shuttle.swipe(frame);
		waitFor("the card response", () -> !responses.isEmpty());

		Intent card = responses.get(0);
		assertNull("no failure (profile found, data framed)", card.getStringExtra("error"));
		// The offsets below index this copy, which lacks the frame's first byte. Track 2 is bytes
		// 143 to 182 (40 bytes, 80 hex chars). The KSN is 10 bytes ending 3 bytes before the end.
		byte[] cardData = Arrays.copyOfRange(frame, 1, frame.length);
		assertEquals("DOE/JOHN", card.getStringExtra("ccname"));
		assertEquals(hex(cardData, 143, 183), card.getStringExtra("track2"));
		assertEquals(hex(cardData, cardData.length - 13, cardData.length - 3), card.getStringExtra("ksn"));
		// Exactly one card response is expected for one swipe, with no duplicate broadcast.
		assertEquals(1, responses.size());
	}

	/**
	 * A message with a broken bit pair (DataDecoder: each data bit is 01 or 10) and one cut before
	 * its ETX are dropped and the swipe goes on; a framed message too short to hold track 2 and the
	 * KSN is reported as a card read error.
	 */
	@Test
	public void damagedSwipesAreDroppedAndAShortCardIsACardReadError() throws Exception {
		short[] broken = shuttle.encode(UniMagReaderStandIn.cardFrame());
		// Nibble 40 of the message (after 32 preamble nibbles): raw bit 1 takes raw bit 2's level ("11").
		int rawBit = 100 + (32 + 40) * 50;
		// Copies samples 3710–3714 over 3705–3709.
		System.arraycopy(broken, rawBit + 2 * 5, broken, rawBit + 5, 5);
		shuttle.play(broken);
		shuttle.swipe(Arrays.copyOf(UniMagReaderStandIn.cardFrame(), 150));
		// A fixed wait, since a dropped message produces nothing to wait for.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(responses.isEmpty());

		byte[] shortCard = Arrays.copyOf(UniMagReaderStandIn.cardFrame(), 61);
		// 0x03 is ETX. The message is framed but too short for track 2 and the KSN.
		shortCard[60] = 0x03;
		shuttle.swipe(shortCard);
		waitFor("the card response", () -> !responses.isEmpty());
		assertEquals("Card Read Error", responses.get(0).getStringExtra("error"));
		// An error response carries no KSN.
		assertNull(responses.get(0).getStringExtra("ksn"));
	}
}
