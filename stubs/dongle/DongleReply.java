package dongle;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the RF dongle on the audio jack, a device that is not rebuilt here: what the
 * phone's microphone hears from it after the handshake, for Robolectric's ShadowAudioRecord. It
 * answers once with a reference pulse and one pulse per bit of a 7-bit value, least significant
 * bit first, the falling edges 1500 samples apart for a 0 and 2500 for a 1, then stays silent.
 * Like a microphone, a blocking read lasts as long as its samples do at 44100 Hz.
 */
public final class DongleReply implements ShadowAudioRecord.AudioRecordSource {

	public static final int RATE = 44100;
	public static final int ZERO_GAP = 1500;
	public static final int ONE_GAP = 2500;
	public static final int WIDTH = 40;
	public static final short PEAK = 20000;
	/** Silence before the first pulse: an edge at the very start of a read is not seen. */
	static final int LEAD = 1000;

	private final short[] reply;
	private int position = 0;

	/** The reply carrying value's low 7 bits. */
	public DongleReply(int value) {
		this(pulses(PEAK, WIDTH, gaps(value)));
	}

	/** A reply of the given samples. */
	public DongleReply(short[] reply) {
		this.reply = reply;
	}

	/** Spacing of the falling edges after the reference pulse that carries value's low 7 bits. */
	public static int[] gaps(int value) {
		int[] gaps = new int[7];
		for (int bit = 0; bit < 7; bit++) {
			gaps[bit] = ((value >> bit) & 1) == 1 ? ONE_GAP : ZERO_GAP;
		}
		return gaps;
	}

	/** A reference pulse, then one pulse of the given width and peak after each gap. */
	public static short[] pulses(short peak, int width, int... gaps) {
		int end = LEAD + width;
		for (int gap : gaps) {
			end += gap;
		}
		short[] samples = new short[end + LEAD];
		int fall = LEAD + width;
		for (int i = 0; i <= gaps.length; i++) {
			for (int s = fall - width; s < fall; s++) {
				samples[s] = peak;
			}
			if (i < gaps.length) {
				fall += gaps[i];
			}
		}
		return samples;
	}

	@Override
	public synchronized int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		for (int i = 0; i < size; i++) {
			data[offset + i] = position < reply.length ? reply[position++] : 0;
		}
		if (isBlocking) {
			try {
				Thread.sleep(size * 1000L / RATE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}
}
