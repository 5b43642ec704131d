package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
		TonePlayer2 player = new TonePlayer2(RuntimeEnvironment.getApplication(), RawIds.firstTone, RawIds.secondTone);
		ShadowSoundPool pool = shadowOf(player.soundPool);

		assertEquals(-1, pool.getResourcePlaybacks(RawIds.firstTone).get(0).loop);
		assertEquals(-1, pool.getResourcePlaybacks(RawIds.secondTone).get(0).loop);
		player.release();
	}
}
