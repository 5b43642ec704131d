package com.midavan.robovation.icontroller;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Loops two raw tones while control is on.
 */
public final class TonePlayer2
{
	SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	int firstStream, secondStream;
	
	public TonePlayer2(Context context, int firstTone, int secondTone) throws InterruptedException
	{
		int first = soundPool.load(context, firstTone, 1);
		int second = soundPool.load(context, secondTone, 1);
		
		// Gives the pool time to decode both short tones; a sample played before it is loaded
		// stays silent.
		Thread.sleep(200);
		
		firstStream = soundPool.play(first, 1.0f, 1.0f, 1, -1, 1.0f);
		secondStream = soundPool.play(second, 1.0f, 1.0f, 1, -1, 1.0f);
	}
	
	public final void release()
	{
		soundPool.stop(firstStream);
		soundPool.stop(secondStream);
		soundPool.release();
	}
}
