/*
 * Opens the region, splash, model and help screens with Robolectric and checks the static region
 * they set and read, which screen each one starts next, and how help pages are paged. Help pages
 * change by button, by a tap on a region, or by a fling, which replays the scroll frame by frame.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The region, splash, model and help screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T open(Class<T> screen) {
		// Window focus lets BasicScreen record where the content view sits, which touch
		// hit-testing relies on.
		return Robolectric.buildActivity(screen).setup().windowFocusChanged(true).get();
	}

	static void click(Activity screen, int id) {
		// performClick bypasses coordinates, and idle then runs whatever the click posted.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String nextScreen(Activity screen) {
		// Robolectric removes each started intent as it is read, so a second call returns null
		// unless another screen was started in between.
		android.content.Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void touch(Activity screen) {
		long now = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the left part of the view, where the screen shows it. */
	static void tap(Activity screen, int id) {
		View view = screen.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A quarter of the way across the view, where the test says the screen shows it.
		float x = at[0] + view.getWidth() / 4f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void regionButtonsSetTheRegionAndOpenTheSplash() {
		HomeSplrf home = open(HomeSplrf.class);
		// Each pair holds a button and the region it must set: Russian 1, Germany 2, USA 0.
		int[][] buttons = {{R.id.spl_russian, 1}, {R.id.spl_germany, 2}, {R.id.spl_usa, 0}};
		for (int[] button : buttons) {
			click(home, button[0]);
			assertEquals(button[1], HomeSplrf.region);
			assertEquals(SplashSpl.class.getName(), nextScreen(home));
		}
	}

	@Test
	public void splashEndsOnTheFirstTouchOrAfterThreeSeconds() throws InterruptedException {
		SplashSpl touched = open(SplashSpl.class);
		touch(touched);
		assertEquals(SelectSplrf.class.getName(), nextScreen(touched));
		// The first touch has already ended the splash, so a second touch must start nothing.
		touch(touched);
		assertNull(nextScreen(touched));

		SplashSpl waited = open(SplashSpl.class);
		// The timeout runs on a real Timer thread, so the test waits in real time. After 2.5 s
		// nothing has started. By 3.3 s the task has posted the change, and idle runs it on the UI
		// thread.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextScreen(waited));
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SelectSplrf.class.getName(), nextScreen(waited));
		assertTrue(waited.isFinishing());
		// A touch after the timeout must not start the next screen again.
		touch(waited);
		assertNull(nextScreen(waited));
	}

	@Test
	public void modeScreenShowsTheRegionsPromptAndOpensTheController() {
		HomeSplrf.region = 2;
		SelectSplrf select = open(SelectSplrf.class);
		// Region 2 shows only sel_prompt1, and region 1 shows only sel_prompt2.
		assertEquals(View.INVISIBLE, select.findViewById(R.id.sel_prompt).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.sel_prompt1).getVisibility());
		assertEquals(View.INVISIBLE, select.findViewById(R.id.sel_prompt2).getVisibility());
		HomeSplrf.region = 1;
		select = open(SelectSplrf.class);
		assertEquals(View.INVISIBLE, select.findViewById(R.id.sel_prompt1).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.sel_prompt2).getVisibility());

		for (int copter : new int[] {R.id.copter1, R.id.copter2, R.id.copter3, R.id.copter4}) {
			// Each of the four model buttons must open the controller screen.
			click(select, copter);
			assertEquals(iConSplcar.class.getName(), nextScreen(select));
		}
	}

	@Test
	public void helpPagesStepWrapAndSwitchRegion() {
		HomeSplrf.region = 1;
		HelpSPL help = open(HelpSPL.class);
		FlingGallery pages = help.gallery;
		// Region 1's help opens at page 15.
		assertEquals(15, pages.getSelectedItemPosition());
		click(help, R.id.next_page);
		assertEquals(16, pages.getSelectedItemPosition());
		click(help, R.id.back_page);
		click(help, R.id.back_page);
		// 14 repeats the block's last page
		assertEquals(19, pages.getSelectedItemPosition());
		click(help, R.id.next_page);
		// Next from 19 wraps back to 15, so 15 to 19 form a closed block.
		assertEquals(15, pages.getSelectedItemPosition());

		// tapped where they show on a 320 dp wide screen, where BACK once covered USA
		tap(help, R.id.spl_germany);
		// Germany moves to page 8, Russia to 15 and USA to 1.
		assertEquals(8, pages.getSelectedItemPosition());
		tap(help, R.id.spl_russian);
		assertEquals(15, pages.getSelectedItemPosition());
		tap(help, R.id.spl_usa);
		assertEquals(1, pages.getSelectedItemPosition());

		fling(help, -800);
		// A fling of -800 moves one page forward and +800 one page back. A fling of 400 leaves the
		// page where it is.
		assertEquals(2, pages.getSelectedItemPosition());
		fling(help, 800);
		assertEquals(1, pages.getSelectedItemPosition());
		fling(help, 400);
		assertEquals(1, pages.getSelectedItemPosition());

		tap(help, R.id.back);
		assertTrue(help.isFinishing());
	}

	/** A quick swipe across the page, then the frames of its scroll. */
	static void fling(HelpSPL help, float velocityX) {
		View page = help.gallery;
		long down = SystemClock.uptimeMillis();
		// Each move shifts by velocityX/100 px every 10 ms, which is velocityX px per second. For
		// -800 that is 40 px to the left over 50 ms.
		float x = page.getWidth() / 2f;
		float y = page.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			page.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + velocityX * step / 100, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + velocityX * 5 / 100, y, 0));
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// Advances the clock 16 ms per frame and runs one task, for at most 200 frames, until the
		// scroll has nothing left to run.
		for (int frame = 0; frame < 200 && !looper.isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
	}
}
