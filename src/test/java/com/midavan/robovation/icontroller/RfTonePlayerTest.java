/*
 * Each test builds a recorded reply with DongleReply, runs RfTonePlayer's detectRecording on it,
 * and expects a match only when the reply carries the checksum 54. matches() points Robolectric's
 * AudioRecord shadow at the reply, opens and starts a recorder the same way RecorderMonitor does,
 * then runs one detection. The cases cover the order of the bits, recovery after a stray gap,
 * negative pulses, and narrow pulses that count as noise.
 */
package com.midavan.robovation.icontroller;

import static dongle.DongleReply.ONE_GAP;
import static dongle.DongleReply.PEAK;
import static dongle.DongleReply.WIDTH;
import static dongle.DongleReply.ZERO_GAP;
import static dongle.DongleReply.gaps;
import static dongle.DongleReply.pulses;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.nordatra.rd2.icontroller.spl.SplJoystickController;

import dongle.DongleReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** How the receiver's recorded reply is read back into its 7-bit checksum. */
@RunWith(RobolectricTestRunner.class)
public class RfTonePlayerTest {

	/** 54, the checksum the controller's handshake frame carries */
	static final int CHECKSUM = 54;

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own player and
	 * ControlState.
	 */
	final RfTonePlayer player = new RfTonePlayer(new SplJoystickController(), new ControlState());

	/**
	 * Uses the same source, rate, format and buffer size (sampleCount 16-bit samples) as
	 * RecorderMonitor, so detectRecording reads the reply in the same way it would on a device.
	 */
	boolean matches(short[] reply) {
		ShadowAudioRecord.setSource(new DongleReply(reply));
		player.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, player.sampleCount * 2);
		player.recorder.startRecording();
		return player.detectRecording();
	}

	/**
	 * Joins the arrays in order; for example, after({1, 2}, 3, 4) gives {1, 2, 3, 4}.
	 */
	static int[] after(int[] first, int... rest) {
		int[] all = new int[first.length + rest.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

	@Test
	public void gapsReadAsBitsLeastSignificantFirst() {
		// Flipping the lowest bit (54 ^ 1 = 55) or the highest of the seven (54 ^ 64 = 118) must
		// break the match, so both ends of the value are compared.
		assertTrue(matches(pulses(PEAK, WIDTH, gaps(CHECKSUM))));
		assertFalse(matches(pulses(PEAK, WIDTH, gaps(CHECKSUM ^ 1))));
		assertFalse(matches(pulses(PEAK, WIDTH, gaps(CHECKSUM ^ 64))));
	}

	@Test
	public void gapOutOfRangeDropsTheBitsSoFar() {
		// A one gap and a zero gap come before the 3500 gap that the test name calls out of range,
		// and the checksum follows. The reply must still match, so the two bits read before the
		// bad gap must not be carried into the checksum.
		assertTrue(matches(pulses(PEAK, WIDTH, after(new int[] {ONE_GAP, ZERO_GAP, 3500}, gaps(CHECKSUM)))));
	}

	@Test
	public void negativePulsesCarryTheReplyToo() {
		// The same train of pulses with the peak's sign flipped must still match.
		assertTrue(matches(pulses((short) -PEAK, WIDTH, gaps(CHECKSUM))));
	}

	@Test
	public void pulsesNoWiderThanMinWidthAreNoise() {
		short[] reply = pulses(PEAK, WIDTH, gaps(CHECKSUM));
		// Pulses exactly minWidth wide, laid into the real reply below; the test expects them to
		// be ignored.
		short[] noise = pulses(PEAK, player.minWidth, gaps(CHECKSUM));
		// the same train of narrow pulses, 700 samples behind
		for (int i = 0; i + 700 < reply.length; i++) {
			// Only non-zero noise samples are copied, so the real pulses between them stay intact.
			if (noise[i] != 0) {
				reply[i + 700] = noise[i];
			}
		}
		assertTrue(matches(reply));
	}
}
