package com.midavan.robovation.icontroller;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Hears the 16-bit frames written to any AudioTrack, which Robolectric's own shadow leaves
 * unheard, and reads their pulses back.
 */
@Implements(AudioTrack.class)
public class ShadowFrameTrack extends ShadowAudioTrack {

	public static final List<short[]> frames = Collections.synchronizedList(new ArrayList<short[]>());

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
		frames.add(Arrays.copyOfRange(data, offset, offset + size));
		return size;
	}

	/** A data frame's pulses in order: 1 where the low lobe after the high one is long, 0 where short. */
	public static String bits(short[] frame) {
		StringBuilder bits = new StringBuilder();
		int i = 0;
		while (i < frame.length) {
			if (frame[i] > 0) {
				while (i < frame.length && frame[i] > 0) {
					i++;
				}
				int low = i;
				while (i < frame.length && frame[i] < 0) {
					i++;
				}
				bits.append(i - low > 50 ? '1' : '0');
			} else {
				i++;
			}
		}
		return bits.toString();
	}

	/** The pulses of the frame written last. */
	public static String lastBits() {
		synchronized (frames) {
			return frames.isEmpty() ? "" : bits(frames.get(frames.size() - 1));
		}
	}
}
