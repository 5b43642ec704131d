/*
 * Builds TonePlayer2 against Robolectric's SoundPool shadow and checks that both raw tones were
 * started as endless loops.
 */
package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.nordatra.rd2.icontroller.spl.rf.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** The two raw tones that sound while control is on. */
@RunWith(RobolectricTestRunner.class)
public class TonePlayer2Test {

	@Test
	public void bothTonesLoop() throws InterruptedException {
		// The constructor sleeps 200 ms before it plays the tones, so this line takes at least
		// that long.
		TonePlayer2 player = new TonePlayer2(RuntimeEnvironment.getApplication(), R.raw.first_tone, R.raw.second_tone);
		ShadowSoundPool pool = shadowOf(player.soundPool);

		// In SoundPool, a loop count of -1 means the sound repeats until it is stopped.
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.first_tone).get(0).loop);
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.second_tone).get(0).loop);
		// Stops both streams and frees the pool.
		player.release();
	}
}
