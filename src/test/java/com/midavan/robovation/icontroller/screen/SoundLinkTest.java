/*
 * Runs the sound button end to end. DongleReply supplies what the microphone records, and
 * ShadowFrameTrack captures every frame written to an AudioTrack. A reply carrying the
 * controller's checksum must link and then send frames that follow the sticks. A wrong reply must
 * end the control thread without linking or sending stick frames. With nothing plugged in, the
 * button only asks for the receiver.
 */
package com.midavan.robovation.icontroller.screen;

import static com.midavan.robovation.icontroller.screen.ControllerDriver.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.midavan.robovation.icontroller.ShadowFrameTrack;
import com.nordatra.rd2.icontroller.spl.SplJoystickController;
import com.nordatra.rd2.icontroller.spl.rf.screen.HomeSplrf;
import com.nordatra.rd2.icontroller.spl.rf.screen.R;

import dongle.DongleReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** The sound button: the handshake with the receiver and the frames that drive the truck. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = ShadowFrameTrack.class)
public class SoundLinkTest {

	/**
	 * Pulse patterns as read by ShadowFrameTrack.bits: FORWARD while the left stick is pushed up,
	 * IDLE once it is released.
	 */
	static final String FORWARD = "11110000000000";
	static final String IDLE = "11110000";

	ControllerDriver user;

	@Before
	public void open() {
		// frames is static and shared by every test, so it is cleared before each one.
		ShadowFrameTrack.frames.clear();
		HomeSplrf.region = 0;
		user = new ControllerDriver();
	}

	@After
	public void close() throws InterruptedException {
		user.close();
	}

	int soundIcon() {
		return shadowOf(((ImageButton) user.view(R.id.volumeButton)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only frames longer than 4000 samples are counted as the handshake.
	 */
	boolean handshakeWritten() {
		// The audio thread writes to frames while this runs, and streaming over a synchronized
		// list needs the lock held by hand.
		synchronized (ShadowFrameTrack.frames) {
			return ShadowFrameTrack.frames.stream().anyMatch(frame -> frame.length > 4000);
		}
	}

	@Test
	public void matchingReplyLinksAndStreamsTheSticks() throws Exception {
		// The reply carries exactly the checksum a new controller computes, so it must match.
		ShadowAudioRecord.setSource(new DongleReply(new SplJoystickController().getChecksum()));
		user.plug(true);
		long firstClick = System.currentTimeMillis();
		user.tap(R.id.volumeButton);

		assertTrue(user.screen.state.controlOn);
		assertEquals(View.VISIBLE, user.view(R.id.soundIconOn).getVisibility());
		// The link is set on the recorder thread, so the test polls for up to 5 s instead of
		// checking once.
		assertTrue(within(5000, () -> user.screen.state.linked));
		assertTrue(handshakeWritten());

		// (60, 100) is 60 px above the left stick's centre, which drives forward.
		user.touch(MotionEvent.ACTION_DOWN, 60, 100);
		assertTrue(within(3000, () -> FORWARD.equals(ShadowFrameTrack.lastBits())));
		user.touch(MotionEvent.ACTION_UP, 60, 100);
		assertTrue(within(3000, () -> IDLE.equals(ShadowFrameTrack.lastBits())));

		// the sound button takes a click 3 s after the last at the earliest
		Thread.sleep(Math.max(0, firstClick + 3100 - System.currentTimeMillis()));
		user.tap(R.id.volumeButton);
		assertFalse(user.screen.state.controlOn);
		assertEquals(R.drawable.signalrf, soundIcon());
		// Once the thread has ended, no further frame may arrive within the next 300 ms.
		user.screen.controlThread.join(2000);
		int written = ShadowFrameTrack.frames.size();
		Thread.sleep(300);
		assertEquals(written, ShadowFrameTrack.frames.size());
	}

	@Test
	public void wrongReplyNeverStreamsTheSticks() throws Exception {
		// Flipping the lowest bit makes sure the reply never matches.
		ShadowAudioRecord.setSource(new DongleReply(new SplJoystickController().getChecksum() ^ 1));
		user.plug(true);
		user.tap(R.id.volumeButton);

		// Allows the bootup time to run out all of its attempts on its own, without a stop.
		user.screen.controlThread.join(15000);
		assertFalse(user.screen.controlThread.isAlive());
		assertFalse(user.screen.state.linked);
		assertTrue(handshakeWritten());
		synchronized (ShadowFrameTrack.frames) {
			// besides the handshake, only the fixed payload's single long pulse
			assertTrue(ShadowFrameTrack.frames.stream().allMatch(frame -> frame.length > 4000 || "1".equals(ShadowFrameTrack.bits(frame))));
		}
		// After a session that ended unlinked, the icon must be signalrf_ rather than the signalrf
		// shown in the linked test.
		user.tap(R.id.volumeButton);
		assertEquals(R.drawable.signalrf_, soundIcon());
	}

	@Test
	public void unpluggedClickOnlyAsksForTheReceiver() {
		// Without a plug broadcast, the tap must show the region 0 text and start neither a thread
		// nor any audio.
		user.tap(R.id.volumeButton);

		assertEquals("Please plug in iController RF!!", ShadowToast.getTextOfLatestToast());
		assertFalse(user.screen.state.controlOn);
		assertNull(user.screen.controlThread);
		assertTrue(ShadowFrameTrack.frames.isEmpty());
	}
}
