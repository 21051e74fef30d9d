// Device stand-in (test side): the IDTech audio-jack card reader, for Robolectric runs.
package oc.pos.pad.standin;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Device stand-in: the IDTech audio-jack card reader (shuttle) at the other end of the headset
 * jack, for runs under Robolectric. It hears what the SDK plays (the Jack shadow of AudioTrack
 * hands it the written tone) and talks back through the microphone (it is the AudioRecord source
 * of ShadowAudioRecord).
 *
 * <p>What it hears: CommandManageXCommHelper's tones. Each 2-bit symbol is ten periods of a square
 * wave whose half-period (in 8-bit stereo frames on the left channel) tells the symbol: 9 is 0,
 * 7 is 1, 6 is 2, 5 is 3, 11 is the filler 'K'. Four symbols (low2, high2, low1, high1) make two
 * hex digits. What it answers: the "0000" connect tone powers it up and it sends its power-up
 * banner; a framed set command (FF00FF00FF00FF00, STX 'S' ...) gets ACK 0x06, other framed
 * commands NAK 0x15; the "KK" power tone gets no answer. {@link #swipe} sends a card's data.
 *
 * <p>How it talks, in the form the SDK's decoders (PreambleParser, DataFinder, DataDecoder) read:
 * a square wave of +/-8000, one raw bit per sampleRate/baudRate samples, positive for 1 and
 * negative for 0, so equal neighbours merge into one longer half-wave. Each 4-bit nibble, high
 * nibble of a byte first, is a 10-raw-bit frame: start 0, then per data bit from the MSB the pair
 * (bit, not bit), then stop 1. A message is 100 silent samples, 30 nibbles 0x5 and 2 nibbles 0x6
 * (the preamble), the data nibbles, and 400 silent samples.
 */
public class UniMagReaderStandIn implements ShadowAudioRecord.AudioRecordSource {
	/** The power-up banner of a shuttle reader: "IDT", "MSR3", channel byte '0' (0x30), CR. */
	public static final byte[] BANNER = "IDTECH MSR3 shuttle 0\r".getBytes();
	static final short AMPLITUDE = 8000;
	static final int PREAMBLE_NIBBLES = 30;

	private static volatile UniMagReaderStandIn pluggedIn;

	private final int sampleRate;
	private final int samplesPerBit;
	/** What the reader has sent that the phone has not read yet. */
	private final ArrayDeque<Short> line = new ArrayDeque<Short>();
	private volatile boolean powered = false;

	public UniMagReaderStandIn(int sampleRate, int baudRate) {
		this.sampleRate = sampleRate;
		this.samplesPerBit = sampleRate / baudRate;
	}

	/** Puts the reader in the jack: its output becomes the microphone and it hears the tones. */
	public void plugIn() {
		pluggedIn = this;
		ShadowAudioRecord.setSource(this);
	}

	/**
	 * A card is swiped: the reader sends its data (flag byte and track/encrypted block), if the
	 * phone's tone has powered it up.
	 */
	public void swipe(byte[] data) {
		if (powered)
			send(data);
	}

	/** A swiped card as the shuttle sends it: flag 0x04 (encrypted), then STX ... ETX, 200 bytes. */
	public static byte[] cardFrame() {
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

	/** The phone reads the microphone: what the reader sent, then silence, in real time. */
	@Override
	public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
		int samples = sizeInBytes / 2;
		synchronized (line) {
			for (int i = 0; i < samples; i++) {
				Short s = line.poll();
				int v = s == null ? 0 : s;
				audioData[offsetInBytes + 2 * i] = (byte) v;
				audioData[offsetInBytes + 2 * i + 1] = (byte) (v >> 8);
			}
		}
		if (isBlocking) {
			try {
				Thread.sleep(samples * 1000L / sampleRate);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return samples * 2;
	}

	/** The phone played a tone (8-bit stereo) into the jack. */
	void hear(byte[] tone) {
		String command = decodeTone(tone);
		if (command.isEmpty())
			return;
		if (command.matches("K+")) {
			powered = true;
		} else if (command.matches("0+")) {
			powered = true;
			send(BANNER);
		} else {
			int framed = command.indexOf("ff00ff00ff00ff00");
			if (framed < 0)
				return;
			String cmd = command.substring(framed + 16);
			send(new byte[] {(byte) (cmd.startsWith("0253") ? 0x06 : 0x15)});
		}
	}

	/** The hex digits (and 'K' fillers) of a tone that CommandManageXCommHelper made. */
	static String decodeTone(byte[] tone) {
		java.util.List<Integer> halfPeriods = new java.util.ArrayList<Integer>();
		int run = 0;
		int level = 0x80;
		for (int i = 0; i + 1 < tone.length; i += 2) {
			int v = tone[i] & 0xff;
			if (v == level && v != 0x80) {
				run++;
				continue;
			}
			if (run > 0)
				halfPeriods.add(run);
			level = v;
			run = v == 0x80 ? 0 : 1;
		}
		if (run > 0)
			halfPeriods.add(run);
		StringBuilder hex = new StringBuilder();
		// One symbol is ten periods, that is twenty half-periods of the same length.
		int symbols = halfPeriods.size() / 20;
		int[] s = new int[symbols];
		for (int i = 0; i < symbols; i++) {
			switch (halfPeriods.get(i * 20)) {
			case 9: s[i] = 0; break;
			case 7: s[i] = 1; break;
			case 6: s[i] = 2; break;
			case 5: s[i] = 3; break;
			default: s[i] = -1; break;
			}
		}
		for (int i = 0; i + 3 < symbols; i += 4) {
			if (s[i] < 0 || s[i + 1] < 0 || s[i + 2] < 0 || s[i + 3] < 0) {
				hex.append("KK");
			} else {
				hex.append(Integer.toHexString(s[i + 3] * 4 + s[i + 2]));
				hex.append(Integer.toHexString(s[i + 1] * 4 + s[i]));
			}
		}
		return hex.toString();
	}

	/** The PCM of one message from the reader (see the class comment). */
	public short[] encode(byte[] data) {
		ByteArrayOutputStream nibbles = new ByteArrayOutputStream();
		for (int i = 0; i < PREAMBLE_NIBBLES; i++)
			nibbles.write(0x5);
		nibbles.write(0x6);
		nibbles.write(0x6);
		for (byte b : data) {
			nibbles.write((b >> 4) & 0xf);
			nibbles.write(b & 0xf);
		}
		byte[] n = nibbles.toByteArray();
		short[] pcm = new short[100 + n.length * 10 * samplesPerBit + 400];
		int pos = 100;
		for (byte nibble : n) {
			boolean[] raw = new boolean[10];
			raw[9] = true;
			for (int k = 0; k < 4; k++) {
				boolean bit = ((nibble >> (3 - k)) & 1) == 1;
				raw[8 - 2 * k] = bit;
				raw[7 - 2 * k] = !bit;
			}
			for (boolean r : raw)
				for (int j = 0; j < samplesPerBit; j++)
					pcm[pos++] = r ? AMPLITUDE : (short) -AMPLITUDE;
		}
		return pcm;
	}

	private void send(byte[] data) {
		play(encode(data));
	}

	/** The reader sends this PCM as it is: a message from {@link #encode}, damaged on the way. */
	public void play(short[] pcm) {
		synchronized (line) {
			for (short v : pcm)
				line.add(v);
		}
	}

	/** The headset jack's output side: what the SDK writes to an AudioTrack reaches the reader. */
	@Implements(AudioTrack.class)
	public static class Jack extends ShadowAudioTrack {
		@Implementation
		@Override
		protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
			UniMagReaderStandIn reader = pluggedIn;
			if (reader != null) {
				byte[] tone = new byte[sizeInBytes];
				System.arraycopy(audioData, offsetInBytes, tone, 0, sizeInBytes);
				reader.hear(tone);
			}
			return super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
		}
	}
}
