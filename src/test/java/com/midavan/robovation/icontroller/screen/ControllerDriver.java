package com.midavan.robovation.icontroller.screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nordatra.rd2.icontroller.spl.rf.screen.iConSplcar;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the controller screen as the model screen does and acts on it as a user would: taps,
 * presses and drags through the window, and plugs the receiver into the jack.
 */
final class ControllerDriver {

	final ActivityController<iConSplcar> controller = Robolectric.buildActivity(iConSplcar.class).setup().windowFocusChanged(true);
	final iConSplcar screen = controller.get();

	View view(int id) {
		return screen.findViewById(id);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	/** One event carrying two pointers, as when both sticks are held. */
	void touchBoth(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		long now = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	/** A finger down and up on the view's centre; held past the long-press time when long. */
	void tap(int id, boolean longPress) {
		int[] at = new int[2];
		View v = view(id);
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(longPress ? 1000 : 50));
		long up = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	void tap(int id) {
		tap(id, false);
	}

	void plug(boolean in) {
		screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the screen, which turns control off, and waits for the audio threads to end. */
	void close() throws InterruptedException {
		controller.pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith(".RfTonePlayer") || frame.getClassName().endsWith(".RecorderMonitor")) {
					thread.join(10000);
					break;
				}
			}
		}
	}

	static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}
}
