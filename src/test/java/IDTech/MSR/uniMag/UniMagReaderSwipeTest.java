package IDTech.MSR.uniMag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import oc.pos.pad.R;
import oc.pos.pad.standin.UniMagReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The audio-jack reader as CreditService.InitializeReader sets it up, against the reader stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniMagReaderStandIn.Jack.class)
public class UniMagReaderSwipeTest {

	/** The listener: CreditService's two interfaces, recording each call's arguments. */
	private final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
	private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {uniMagReaderMsg.class, uniMagReaderToolsMsg.class}, (proxy, method, args) -> {
				synchronized (calls) {
					calls.put(method.getName(), args == null ? new Object[0] : args);
					calls.notifyAll();
				}
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});

	private Object[] await(String callback) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
		synchronized (calls) {
			while (!calls.containsKey(callback) && System.nanoTime() < end)
				calls.wait(100);
			return calls.get(callback);
		}
	}

	/** As CreditService.InitializeReader: profile XML copied from res/raw, tools proxy set. */
	private uniMagReader initializeReader(Context ctx) throws Exception {
		uniMagReader reader = new uniMagReader((uniMagReaderMsg) listener, ctx);
		reader.setVerboseLoggingEnable(true);
		reader.registerListen();
		File xml = new File(ctx.getFilesDir(), "idt_unimagcfg_default.xml");
		try (InputStream in = ctx.getResources().openRawResource(R.raw.idt_unimagcfg_default);
				FileOutputStream out = new FileOutputStream(xml)) {
			out.write(in.readAllBytes());
		}
		reader.setXMLFileNameWithPath(xml.getPath());
		assertTrue(reader.loadingConfigurationXMLFile(true));
		uniMagSDKTools tools = new uniMagSDKTools((uniMagReaderToolsMsg) listener, ctx);
		tools.setUniMagReader(reader);
		reader.setSDKToolProxy(tools.getSDKToolProxy());
		return reader;
	}

	/** A swiped card as the shuttle sends it: flag 0x04 (encrypted), then STX ... ETX, 200 bytes. */
	static byte[] cardFrame() {
		byte[] frame = new byte[201];
		frame[0] = 0x04;
		byte[] track1 = "%B4111111111111111^DOE/JOHN^2512101?".getBytes();
		frame[1] = 0x02;
		System.arraycopy(track1, 0, frame, 10, track1.length);
		for (int i = 50; i < 200; i++)
			frame[i] = (byte) (i * 37);
		frame[200] = 0x03;
		return frame;
	}

	@Test
	public void swipeOnConnectedReaderReachesOnReceiveMsgCardData() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
		shuttle.plugIn();
		uniMagReader reader = initializeReader(ctx);
		assertNull(calls.get("onReceiveMsgFailureInfo"));

		ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("connected", await("onReceiveMsgConnected"));

		assertTrue(reader.startSwipeCard());
		assertNotNull(calls.get("onReceiveMsgToSwipeCard"));
		byte[] frame = cardFrame();
		shuttle.swipe(frame);
		Object[] card = await("onReceiveMsgCardData");
		reader.stopSwipeCard();
		reader.unregisterListen();
		reader.release();

		assertNotNull("card data", card);
		assertEquals((byte) 0x04, card[0]);
		assertArrayEquals(Arrays.copyOfRange(frame, 1, frame.length), (byte[]) card[1]);
	}

	@Test
	public void swipeWithoutEtxIsNotReportedAndTheReaderKeepsListening() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
		shuttle.plugIn();
		uniMagReader reader = initializeReader(ctx);
		ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("connected", await("onReceiveMsgConnected"));
		assertTrue(reader.startSwipeCard());

		byte[] cut = Arrays.copyOf(cardFrame(), 150);
		shuttle.swipe(cut);
		Thread.sleep(1500);
		assertNull(calls.get("onReceiveMsgCardData"));
		byte[] frame = cardFrame();
		shuttle.swipe(frame);
		Object[] card = await("onReceiveMsgCardData");
		reader.unregisterListen();
		reader.release();

		assertNotNull("card data", card);
		assertArrayEquals(Arrays.copyOfRange(frame, 1, frame.length), (byte[]) card[1]);
	}

	/** DataDecoder's rule: each data bit is a 01 or 10 pair; a message with a 11 pair is dropped whole. */
	@Test
	public void messageWithBrokenBitPairYieldsNoFrame() {
		UniMagReaderStandIn shuttle = new UniMagReaderStandIn(48000, 9600);
		short[] pcm = shuttle.encode(cardFrame());
		// Nibble 40 of the message (after 32 preamble nibbles): raw bit 1 takes raw bit 2's level ("11").
		int rawBit = 100 + (32 + 40) * 50;
		System.arraycopy(pcm, rawBit + 2 * 5, pcm, rawBit + 5, 5);
		wavParser parser = new wavParser();
		parser.setFrequenceAudio(48000);
		parser.setSampleRate(48000);
		parser.setBaudRate(9600);
		parser.setParserSwitch(1);
		parser.set_High((short) 4000);
		parser.set_Low((short) -4000);
		parser.sethighThreshold((short) 2000);
		parser.setlowThreshold((short) -2000);
		parser.setdevice_Apm_Base(8000);
		parser.setMin((short) 2);
		parser.setMax((short) 7);
		parser.setPreAmbleFactor((short) 2);

		assertNull(parser.wavDataParser(pcm, pcm.length));
		short[] intact = shuttle.encode(cardFrame());
		assertArrayEquals(cardFrame(), parser.wavDataParser(intact, intact.length));
	}
}
