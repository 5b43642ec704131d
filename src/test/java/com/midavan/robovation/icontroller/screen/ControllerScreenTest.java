/*
 * Opens iConSplcar through ControllerDriver on a landscape configuration, acts as a user would,
 * and checks ControlState and which views are shown after each action. Before each test the static
 * region is set back to 0 and a new screen is opened. After each test the driver leaves the
 * current screen and waits for its audio threads to end. Tests that need another region or build
 * release close the screen and open a new driver, and the @After step closes that one too.
 */
package com.midavan.robovation.icontroller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.midavan.robovation.icontroller.Channel;
import com.nordatra.rd2.icontroller.spl.rf.screen.HelpSPL;
import com.nordatra.rd2.icontroller.spl.rf.screen.HomeSplrf;
import com.nordatra.rd2.icontroller.spl.rf.screen.R;
import com.nordatra.rd2.icontroller.spl.rf.screen.TruckDirectionView;

import dongle.DongleReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The controller screen's sticks, tilt and buttons, on a landscape screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ControllerScreenTest {

	/**
	 * Reassigned by some tests; close() always acts on the screen that is open at the time.
	 */
	ControllerDriver user;

	@Before
	public void open() {
		// region is static, so a value set by an earlier test would otherwise carry over into this
		// one.
		HomeSplrf.region = 0;
		user = new ControllerDriver();
	}

	@After
	public void close() throws InterruptedException {
		user.close();
	}

	/**
	 * The truck view is expected to be the last child of the rootie layout.
	 */
	TruckDirectionView truck() {
		ViewGroup root = (ViewGroup) user.view(R.id.rootie);
		return (TruckDirectionView) root.getChildAt(root.getChildCount() - 1);
	}

	boolean shown(int id) {
		return user.view(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void touchesDriveBothSticks() {
		View leftStick = user.view(R.id.stk1);
		// The resting top is taken before any touch, so the offsets below are measured from it.
		int restTop = leftStick.getTop();

		// left stick centre (60, 160); right stick centre x 390
		user.touch(MotionEvent.ACTION_DOWN, 60, 100);
		// y 100 is 60 px above the centre at 160, so y1 becomes 1 and the stick's top moves up by
		// the full 60 px.
		assertEquals(1, user.screen.state.y1);
		assertEquals(restTop - 60, leftStick.getTop());
		assertEquals(60, leftStick.getHeight());
		// y 175 is only 15 px below the centre, so y1 and y2 must both stay clear, adding to 0.
		user.touch(MotionEvent.ACTION_MOVE, 60, 175);
		assertEquals(0, user.screen.state.y1 + user.screen.state.y2);
		// y 220 is 60 px below the centre, which gives y2 = -1.
		user.touch(MotionEvent.ACTION_MOVE, 60, 220);
		assertEquals(-1, user.screen.state.y2);

		// The second pointer at x 420 is 30 px right of the right stick's centre, which sets x1.
		// It also hides imageView1 and shows the truck turned by 10 degrees.
		user.touchBoth(MotionEvent.ACTION_MOVE, 60, 220, 420, 160);
		assertEquals(-1, user.screen.state.y2);
		assertEquals(1, user.screen.state.x1);
		assertFalse(shown(R.id.imageView1));
		assertEquals(View.VISIBLE, truck().getVisibility());
		assertEquals(10f, truck().angle, 0f);
		// x 387 is only 3 px left of the centre, so no steering is set.
		user.touchBoth(MotionEvent.ACTION_MOVE, 60, 220, 387, 160);
		assertEquals(0, user.screen.state.x1 + user.screen.state.x2);
		// x 590 is 200 px right of the centre. x1 stays 1 while the truck's angle grows to 26.
		user.touchBoth(MotionEvent.ACTION_MOVE, 60, 220, 100 + 390 + 100, 160);
		assertEquals(1, user.screen.state.x1);
		assertEquals(26f, truck().angle, 0f);
		// x 300 is 90 px left of the centre, which gives x2 = -1.
		user.touchBoth(MotionEvent.ACTION_MOVE, 60, 220, 300, 160);
		assertEquals(-1, user.screen.state.x2);

		// Lifting the only pointer clears all four directions, puts the stick back at its resting
		// top, and swaps the truck image back for imageView1.
		user.touch(MotionEvent.ACTION_UP, 60, 220);
		assertEquals(0, user.screen.state.y1 + user.screen.state.y2 + user.screen.state.x1 + user.screen.state.x2);
		assertEquals(restTop, leftStick.getTop());
		assertTrue(shown(R.id.imageView1));
		assertEquals(View.INVISIBLE, truck().getVisibility());
	}

	@Test
	public void tiltDrivesWhileTheGSensorIsOn() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// Robolectric's sensor manager has no sensors until one is added, so the accelerometer
		// must exist before the tap that turns the G sensor on.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		user.tap(R.id.gButton);
		assertTrue(shown(R.id.gSensorOn));
		assertFalse(shown(R.id.gSensorOff));

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Readings of -3.5 on x and 3.0 on y are expected to give x1 and y1, with the truck at 10
		// degrees.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-3.5f, 3.0f, 0}).build());
		assertEquals(1, user.screen.state.x1);
		assertEquals(1, user.screen.state.y1);
		assertEquals(10f, truck().angle, 0f);
		// The weaker readings 2.5 and -1.0 must clear every direction.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {2.5f, -1.0f, 0}).build());
		assertEquals(0, user.screen.state.x1 + user.screen.state.x2 + user.screen.state.y1);
		assertEquals(0, user.screen.state.y2);

		user.tap(R.id.gButton);
		assertTrue(shown(R.id.gSensorOff));
		// Turning the G sensor off must unregister the screen as a listener.
		assertFalse(shadowSensors.hasListener(user.screen));
	}

	@Test
	public void modeButtonTogglesTheMode() {
		// mode alternates between 1 and 0 with each tap, and the On and Off views follow it.
		user.tap(R.id.modeButton);
		assertEquals(1, user.screen.state.mode);
		assertTrue(shown(R.id.modeOn));
		assertFalse(shown(R.id.modeOff));
		user.tap(R.id.modeButton);
		assertEquals(0, user.screen.state.mode);
		assertTrue(shown(R.id.modeOff));
	}

	@Test
	public void lightPowerAndChannelsFollowTheirButtons() {
		user.tap(R.id.lightButton);
		user.tap(R.id.powerButton);
		assertEquals(1, user.screen.state.light);
		assertEquals(1, user.screen.state.power);
		assertTrue(shown(R.id.lightOn) && shown(R.id.powerOn));
		user.tap(R.id.lightButton);
		assertEquals(0, user.screen.state.light);
		assertTrue(shown(R.id.lightOff) && !shown(R.id.lightOn));

		// the selected channel's Off view is shown, the others' On views
		user.tap(R.id.channelB);
		assertEquals(Channel.CHANNEL_B, user.screen.state.channel);
		assertTrue(shown(R.id.channelBOff) && shown(R.id.channelAOn) && shown(R.id.channelCOn));
		// Tapping the channel that is already selected leaves it selected.
		user.tap(R.id.channelB);
		assertTrue(shown(R.id.channelBOff));
		user.tap(R.id.channelC);
		assertEquals(Channel.CHANNEL_C, user.screen.state.channel);
		assertTrue(shown(R.id.channelCOff) && shown(R.id.channelAOn) && shown(R.id.channelBOn));
		// Only one channel shows its Off view at a time.
		assertFalse(shown(R.id.channelBOff) || shown(R.id.channelCOn));
		user.tap(R.id.channelA);
		assertTrue(shown(R.id.channelAOff) && shown(R.id.channelBOn) && shown(R.id.channelCOn));
	}

	@Test
	public void trimTabsMoveTheIndexWithinTheirRange() {
		View index = user.view(R.id.channelIndex);
		int left = index.getLeft();
		// indexLevel starts at 0, so 16 taps give 16, and the index view moves 14 px left.
		for (int i = 0; i < 16; i++) {
			user.tap(R.id.tabIncrease);
		}
		assertEquals(16, user.screen.state.indexLevel);
		assertEquals(left - 14, index.getLeft());
		// Twenty more taps would reach 36, but the level stops at 32 and the view moves 28 px in
		// total.
		for (int i = 0; i < 20; i++) {
			user.tap(R.id.tabIncrease);
		}
		assertEquals(32, user.screen.state.indexLevel);
		assertEquals(left - 28, index.getLeft());
		// a long press steps once and the click on release once more
		user.tap(R.id.tabDecrease, true);
		assertEquals(30, user.screen.state.indexLevel);
	}

	@Test
	public void stopControlTurnsControlOff() throws Exception {
		// An empty reply never matches, so the control thread runs without linking, and the test
		// only checks that it stops.
		ShadowAudioRecord.setSource(new DongleReply(new short[0]));
		user.plug(true);
		user.tap(R.id.volumeButton);
		assertTrue(user.screen.state.controlOn);
		user.tap(R.id.stopControlButton);
		assertFalse(user.screen.state.controlOn);
		assertTrue(shown(R.id.soundIconOff));
		// The thread must end within 3 s once control is off.
		user.screen.controlThread.join(3000);
		assertFalse(user.screen.controlThread.isAlive());
	}

	@Test
	public void turboHelpLeavingAndBack() throws Exception {
		user.tap(R.id.white_turbo);
		assertTrue(user.screen.state.turbo);
		user.tap(R.id.information);
		assertEquals(HelpSPL.class.getName(), shadowOf(user.screen).getNextStartedActivity().getComponent().getClassName());
		// The back key moves the task to the back instead of finishing the screen.
		user.screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(user.screen).isTaskMovedToBack());
		assertFalse(user.screen.isFinishing());

		ShadowAudioRecord.setSource(new DongleReply(new short[0]));
		user.plug(true);
		user.tap(R.id.volumeButton);
		assertTrue(user.screen.state.controlOn);
		// Pausing the screen must turn control off and let its thread end.
		user.controller.pause();
		assertFalse(user.screen.state.controlOn);
		user.screen.controlThread.join(3000);
		assertFalse(user.screen.controlThread.isAlive());

		// The on-screen back button is the one that finishes the screen.
		user.tap(R.id.back);
		assertTrue(user.screen.isFinishing());
	}

	@Test
	public void rotateButtonOnlyOnTheReleasesItKnows() throws InterruptedException {
		// The rotate button stays hidden under Robolectric's default release string.
		assertEquals(View.INVISIBLE, user.view(R.id.rotateButton).getVisibility());
		// The first screen is closed before the driver is replaced, so its threads end first.
		user.close();

		ShadowBuild.setVersionRelease("4.1.2");
		user = new ControllerDriver();
		assertEquals(View.VISIBLE, user.view(R.id.rotateButton).getVisibility());
		user.tap(R.id.rotateButton);
		int first = user.screen.getRequestedOrientation();
		user.tap(R.id.rotateButton);
		int second = user.screen.getRequestedOrientation();
		// The sum together with the inequality shows that the two taps request landscape and
		// reverse landscape, one each.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, first + second);
		assertTrue(first != second);
	}

	@Test
	public void unpluggedToastSpeaksTheRegionsLanguage() throws InterruptedException {
		String[] texts = {"Please plug in iController RF!!", "Пожалуйста подключите адаптер!!", "Stecken Sie den Adapter ein!!"};
		// The region 0 text is checked in SoundLinkTest; here only regions 1 and 2 are covered,
		// and each needs a new screen opened after region is set. The receiver is never plugged
		// in, so each tap only shows the toast.
		for (int region = 1; region <= 2; region++) {
			user.close();
			HomeSplrf.region = region;
			user = new ControllerDriver();
			user.tap(R.id.volumeButton);
			assertEquals(texts[region], ShadowToast.getTextOfLatestToast());
		}
	}
}
