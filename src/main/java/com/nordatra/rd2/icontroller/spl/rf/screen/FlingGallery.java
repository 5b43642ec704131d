/*
 * Gallery whose fling moves one page by sending a single DPAD key press once horizontal velocity
 * passes 600 either way; super is not called, so Gallery's own fling scrolling never runs.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public final class FlingGallery extends Gallery {

	public FlingGallery(final Context context) {
		super(context);
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// A rightward swipe has positive velocity and sends DPAD_LEFT, moving to the previous
		// item.
		if (velocityX > 600) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		else if (velocityX < -600) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}
}
