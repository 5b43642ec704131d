package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the receiver's reply for RfTonePlayer's bootup and marks the link when it matches.
 */
public final class RecorderMonitor implements Runnable
{
	final RfTonePlayer player;
	
	public RecorderMonitor(RfTonePlayer player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		// The buffer holds one read of sampleCount 16-bit samples.
		player.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				player.sampleCount * 2);
		player.recorder.startRecording();
		player.bootupReady = true;
		
		// Listens until a reply matches, the player stops, or bootup has made its five attempts.
		while (player.running && player.allowBootRetry && !player.bootupOk && player.bootAttempts < 5)
		{
			player.bootupOk = player.detectRecording();
			
			if (player.bootupOk)
			{
				Log.v("Bingo", "link confirmed");
				player.useState = true;
				player.state.linked = true;
			}
		}
		
		player.recorder.stop();
		player.recorder.release();
	}
}
