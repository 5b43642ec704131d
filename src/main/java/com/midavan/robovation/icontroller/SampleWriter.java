/*
 * Wraps an AudioTrack that plays 16-bit stereo PCM at 22050 Hz in streaming mode. The constructor
 * sizes the track's buffer to the platform minimum, sets both channels to full volume, starts
 * playback before any data arrives, and logs build properties. writeBuffer and writeFloats each
 * push one block of samples and then call flush. The position callbacks only log.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class SampleWriter implements AudioTrack.OnPlaybackPositionUpdateListener
{

	AudioTrack track;
	
	public SampleWriter() 
	{
	    // Field initializers, including minSize = 0, run before this body, so this assignment is
	    // the one that holds.
	    minSize = AudioTrack.getMinBufferSize(22050, 
				AudioFormat.CHANNEL_OUT_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT);
	    
	    Log.v("Bingo", "sampleRate 22050 / getNativeOutputSampleRate " + AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM));
	    Log.v("Bingo", "minSize " + minSize);
	    
	    // The buffer is only the minimum size, so a streaming write blocks until the track has
	    // room.
	    track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, 
	    		AudioFormat.CHANNEL_OUT_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				minSize, 
				AudioTrack.MODE_STREAM);
	    
	    track.setPlaybackPositionUpdateListener(this);
        
	    Log.v("Bingo", "VERSION.RELEASE  " + Build.VERSION.RELEASE);  
	    Log.v("Bingo", "MANUFACTURER     " + Build.MANUFACTURER);
	    
	    track.setStereoVolume(1.0f, 1.0f);
	    
	    // Playback starts empty, so later writes are heard as soon as they are queued.
	    track.play();

		String manufacturer = Build.MANUFACTURER;
		String product = Build.PRODUCT;
		String board = Build.BOARD;
		String brand = Build.BRAND;
		String cpuAbi = Build.CPU_ABI;
		String device = Build.DEVICE;
		String host = Build.HOST;
		String id = Build.ID;
		String model = Build.MODEL;
		String tags = Build.TAGS;
		String type = Build.TYPE;
		String user = Build.USER;
		String release = Build.VERSION.RELEASE.toString();

		Log.v("devinfo", "manufacturer=" + manufacturer);
		Log.v("devinfo", "PRODUCT=" + product);
		Log.v("devinfo", "BOARD=" + board);
		Log.v("devinfo", "CPU_ABI=" + cpuAbi);
		Log.v("devinfo", "HOST=" + host);
		Log.v("devinfo", "ID=" + id);
		Log.v("devinfo", "MODEL=" + model);
		Log.v("devinfo", "DEVICE=" + device);
		Log.v("devinfo", "VERSION_CODES=" + release);
		Log.v("devinfo", "BRAND=" + brand);
		Log.v("devinfo", "TAGS=" + tags);
		Log.v("devinfo", "TYPE=" + type);
		Log.v("devinfo", "USER=" + user);
	}

	int minSize = 0;
	
	short[] samples = new short[2048];
	
	String maker = Build.MANUFACTURER;
	String productName = Build.PRODUCT;
	String modelName = Build.MODEL;
	String deviceName = Build.DEVICE;	
	
	public final void flush()
	{
		track.flush();
	}
	
	public final void writeBuffer(ShortBuffer buffer) 
	{
		// Writes from index 0 up to the buffer's position, that is, the samples put since its last
		// clear. The buffer must be array-backed for array() to work.
		track.write(buffer.array(), 
				0, 
				buffer.position());
		
		track.flush();
	}
	
	public final void writeFloats(ArrayList<Float> output)
	{
		// A fresh array sized to the list is allocated on each call. Values interleave left and
		// right, because the track is stereo.
		samples = new short[output.size()];
		
		for (int i = 0; i < output.size(); i++)
		{
			// Inputs are expected within -1 to 1. For example, 0.5 becomes 16383 after truncating
			// 16383.5.
			samples[i] = (short) (output.get(i) * Short.MAX_VALUE);
		}
		
		track.write(samples, 
				0, 
				output.size());
		
		track.flush();
	}

	@Override
	public final void onMarkerReached(AudioTrack track) 
	{
		Log.v("Bingo", "onMarkerReached");
	}

	@Override
	public final void onPeriodicNotification(AudioTrack track) 
	{
		Log.v("Bingo", "onPeriodicNotification");
	}

}
