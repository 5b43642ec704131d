/*
 * An Android activity that turns on-screen drags on a throttle knob and a joystick knob, or
 * accelerometer tilt, into the throttle, direction and toggle fields of one shared ControlState.
 * That state is handed, with the ToneEncoder, to a ControlThread that is started when control is
 * switched on and stopped when it is switched off. Touches go through handleTouch, which splits
 * the screen at leftLimit and rightLimit into a throttle zone and a stick zone, moves the knob
 * views and maps clamped offsets through updateStick or updateAxis. In left-handed mode the two
 * knobs swap duties, so each half feeds a different axis pair. While recording, timed touch and
 * sensor samples are stored in touchData and the two event lists, and FrameSender threads replay
 * them. onCreate scales the pixel thresholds by screen density, and onWindowFocusChanged measures
 * the knob geometry once, after the first layout.
 */
package com.midavan.robovation.icontroller.screen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.ControlThread;
import com.midavan.robovation.icontroller.Channel;
import com.midavan.robovation.icontroller.ToneEncoder;
import com.midavan.robovation.icontroller.TonePlayer2;
import com.midavan.robovation.icontroller.IconIds;
import com.midavan.robovation.icontroller.TouchRecord;
import com.midavan.robovation.icontroller.FrameSender;
import com.midavan.robovation.icontroller.Timestamp;
import com.nordatra.rd2.icontroller.spl.rf.screen.R;

import java.util.ArrayList;

/**
 * The activity is its own click, long-click and accelerometer listener: bindViews attaches it to
 * the buttons, and registerSensors attaches it to the accelerometer.
 */
public class iCon extends BasicScreen implements SensorEventListener, View.OnClickListener, View.OnLongClickListener {
	private ImageButton anchorButton, modeButton, gButton, lightButton, channelButtonA, channelButtonB, channelButtonC,
			powerButton;
	private ImageButton recordButton, stopButton, extraButton;
	protected ImageButton volumeButton;
	public ImageButton joystickButton, throttleButton;
	protected ImageButton channelIndexView, hideButton;

	protected ToneEncoder controller;
	protected ControlThread controlThread;
	protected boolean sensorEnabled = false;
	protected boolean galaxyMode = false;
	private final boolean optionHidden = false, optionShown = true;
	/**
	 * Filled in onCreate from the display metrics and used there to scale the dp-sized limits into
	 * pixels.
	 */
	public float density = 0;
	/**
	 * orientation mirrors the requested screen orientation, and onSensorChanged flips the tilt
	 * signs when it is not plain landscape; indexStep is the channel-index slide in pixels at
	 * indexLevel 32.
	 */
	protected int orientation = 0, indexLeft = 0, indexStep = 28;
	/**
	 * These are placeholder values until onWindowFocusChanged replaces the centre and the throttle
	 * travel with measured positions; minY maps to throttle 1 and maxY to throttle 0.
	 */
	int throttleHalfWidth = 0, knobHalfWidth = 0, minY = 100, maxY = 225, leftOffset = 0, topOffset = 0, centerX = 0,
			centerY = 0, sensorScale = 7, deadZone = 10;
	/**
	 * In left-handed mode this holds the joystick knob's last vertical position, so the knob keeps
	 * its height when the stick is released.
	 */
	private int savedY = maxY - throttleHalfWidth;
	protected int maxMove = 60;
	/**
	 * The touch zones: x below leftLimit is the throttle zone, x above rightLimit is the stick
	 * zone, and both accept only y strictly between topLimit and bottomLimit.
	 */
	protected int leftLimit = 200, rightLimit = 280, topLimit = 50, bottomLimit = 270;
	protected boolean leftHanded = false;
	boolean firstLayout = true;
	/**
	 * Deflection fractions below this are treated as zero, and the rest are rescaled so that full
	 * deflection still gives 1.
	 */
	protected float threshold = 0.5f;
	/**
	 * The minimum gap in milliseconds between accepted volume-button clicks; at 0, any click a
	 * millisecond or more after the last one is accepted.
	 */
	protected long minInterval = 0;
	long lastClickTime = 0;
	BroadcastReceiver headsetReceiver;
	TonePlayer2 tonePlayer;
	IntentFilter headsetFilter;
	Intent headsetIntent;
	Drawable drawableOff, drawableOn,drawableLoading;
	
	private boolean pendingFlag = false;

	public final Handler handler = new TouchHandler(this);

	protected ControlState state = new ControlState();
	protected TouchRecord touchData = new TouchRecord();
	/**
	 * Each list holds a Timestamp per recorded sample, carrying the milliseconds since the
	 * previous sample, in step with the matching touchData lists.
	 */
	protected ArrayList touchEvents = new ArrayList(), sensorEvents = new ArrayList();

	protected long lastTouchTime, lastSensorTime;
	int lastSensorX, lastSensorY;
	/**
	 * Set by a recorded sensor sample and cleared by a recorded touch, so it tells whether the
	 * last recorded input was tilt, which decides whether a sensor replayer is started.
	 */
	boolean sensorActive = false;
	FrameSender replayerFirst, replayerSecond;
	protected Toast toast;
	private SensorManager sensorManager;

	/**
	 * Updates only one axis pair: with zAxis true, up/down come from ypos; otherwise left/right
	 * come from xpos. A zero throttle clears all four directions, so the stick has no effect while
	 * the throttle is down.
	 */
	private void updateAxis(boolean zAxis, int xpos, int ypos) {
		if (state.throttle == 0) {
			state.up = state.down = state.right = state.left = 0;
		} else {
			if (!zAxis) {
				if (xpos > 0) {
					state.right = (float) Math.abs((xpos * 1.0 / maxMove));
					if (state.right < threshold) {
						state.right = 0;
					} else {
						// Example with maxMove 60 and threshold 0.5: xpos 45 gives 0.75, then
						// (0.75 - 0.5) / 0.5 = 0.5; xpos 20 gives 0.33, which falls in the dead
						// band and becomes 0.
						state.right = (state.right - threshold) / (1 - threshold);
					}

					state.left = 0;
				} else {
					state.left = (float) Math.abs((xpos * 1.0 / maxMove));
					if (state.left < threshold) {
						state.left = 0;
					} else {
						state.left = (state.left - threshold) / (1 - threshold);
					}

					state.right = 0;
				}
			} else {
				if (zAxis) {
					if (ypos > 0) {
						state.down = (float) Math.abs((ypos * 1.0 / maxMove));
						if (state.down < threshold) {
							state.down = 0;
						} else {
							state.down = (state.down - threshold) / (1 - threshold);
						}

						state.up = 0;
					} else {
						state.up = (float) Math.abs((ypos * 1.0 / maxMove));
						if (state.up < threshold) {
							state.up = 0;
						} else {
							state.up = (state.up - threshold) / (1 - threshold);
						}

						state.down = 0;
					}
				}
			}
		}
	}

	/**
	 * Does nothing while tilt control is off, so the accelerometer is only listened to after the g
	 * button turns it on.
	 */
	private void registerSensors() {
		if (sensorEnabled) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			// Passing a null receiver only fetches the last sticky headset-plug broadcast; nothing
			// new is registered.
			headsetIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, null);
		}
	}

	/**
	 * Slides the channel-index image left by a share of indexStep proportional to indexLevel,
	 * measured from its first known left edge.
	 */
	private void updateChannelIndex() {
		// Integer math truncates toward zero: with indexStep 28 and level 16 the shift is 14; at
		// level -1 it is -28 / 32 = 0; at 32 it is the full 28.
		int indexShift = indexStep * state.indexLevel / 32;
		Log.v("Wren", "?? +++++++++++++++++++++++");
		Log.v("Wren", "cindexLeft " + indexLeft);
		Log.v("Wren", "cindexStep " + indexStep);
		Log.v("Wren", "indexShift " + indexShift);
		// Before the first layout getLeft returns 0, so the base position is read again on later
		// calls until the view has really been placed.
		if (indexLeft == 0)
			indexLeft = channelIndexView.getLeft();
		channelIndexView.layout(indexLeft - indexShift, channelIndexView.getTop(), indexLeft - indexShift
				+ channelIndexView.getWidth(), channelIndexView.getBottom());
		Log.v("Wren", " X1 " + (indexLeft - indexShift) + " X2 " + (indexLeft - indexShift + channelIndexView.getWidth()));
	}

	/**
	 * Recentres whichever knob is currently steering: the joystick in right-handed mode, or, in
	 * left-handed mode, the throttle knob at the anchor's horizontal centre.
	 */
	private void resetStick() {
		Log.v("Ansel", "shutdownDirect");
		if (!leftHanded)
			joystickButton.layout(centerX - knobHalfWidth, centerY - knobHalfWidth, centerX + knobHalfWidth, centerY
					+ knobHalfWidth);
		else
			throttleButton.layout(anchorButton.getLeft() + anchorButton.getWidth() / 2 - knobHalfWidth, centerY - knobHalfWidth,
					anchorButton.getLeft() + anchorButton.getWidth() / 2 + knobHalfWidth, centerY + knobHalfWidth);
	}

	/**
	 * Looks up the views and wires this activity to them. Optional buttons are null-checked, but
	 * rotateButton, volumeButton, tabIncrease and tabDecrease are used directly, so the layout
	 * must contain them.
	 */
	protected final void bindViews() {
		hideButton = (ImageButton) findViewById(R.id.hideButton);
		if (hideButton != null)
			hideButton.setVisibility(ImageButton.INVISIBLE);

		throttleButton = (ImageButton) findViewById(R.id.throttle);
		anchorButton = (ImageButton) findViewById(R.id.throttleAnchor);
		anchorButton.setVisibility(ImageButton.INVISIBLE);
		joystickButton = (ImageButton) findViewById(R.id.joystick);
		volumeButton = (ImageButton) findViewById(R.id.volumeButton);
		channelIndexView = (ImageButton) findViewById(R.id.channelIndex);
		// This runs before layout, so indexLeft stays 0 here and the base position is taken on a
		// later call.
		updateChannelIndex();

		channelButtonA = (ImageButton) findViewById(R.id.channelA);
		channelButtonB = (ImageButton) findViewById(R.id.channelB);
		channelButtonC = (ImageButton) findViewById(R.id.channelC);

		recordButton = (ImageButton) findViewById(R.id.recordButton);
		stopButton = (ImageButton) findViewById(R.id.stopButton);
		extraButton = (ImageButton) findViewById(R.id.extraButton);
		
		lightButton = (ImageButton) findViewById(R.id.lightButton);
		if (lightButton != null) {
			lightButton.setOnClickListener(this);
		}

		gButton = (ImageButton) findViewById(R.id.gButton);
		if (gButton != null) {
			gButton.setOnClickListener(this);
		}

		modeButton = (ImageButton) findViewById(R.id.modeButton);
		if (modeButton != null) {
			modeButton.setOnClickListener(this);
		}

		powerButton = (ImageButton) findViewById(R.id.powerButton);
		if (powerButton != null) {
			powerButton.setOnClickListener(this);
		}

		if (recordButton != null) {
			recordButton.setOnClickListener(this);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (extraButton != null) {
			extraButton.setOnClickListener(this);
		}
		// The rotate button is enabled only for release strings beginning with 2.3, 3. or 4.; on
		// any other release it is hidden and never gets a listener.
		if ((Build.VERSION.RELEASE.startsWith("2.3") || Build.VERSION.RELEASE.startsWith("3.") || Build.VERSION.RELEASE.startsWith("4."))) {
			findViewById(R.id.rotateButton).setOnClickListener(this);
		} else {
			findViewById(R.id.rotateButton).setVisibility(ImageButton.INVISIBLE);
		}

		View temp = findViewById(R.id.stopControlButton);
		if (temp != null) {
			temp.setOnClickListener(this);
		}

		volumeButton.setOnClickListener(this);
		findViewById(R.id.tabIncrease).setOnClickListener(this);
		findViewById(R.id.tabDecrease).setOnClickListener(this);
		findViewById(R.id.tabIncrease).setOnLongClickListener(this);
		findViewById(R.id.tabDecrease).setOnLongClickListener(this);

		if (channelButtonA != null)
			channelButtonA.setOnClickListener(this);
		if (channelButtonB != null)
			channelButtonB.setOnClickListener(this);
		if (channelButtonC != null)
			channelButtonC.setOnClickListener(this);

		drawableOn = getApplicationContext().getResources().getDrawable(IconIds.iconOff);
		drawableOff = getApplicationContext().getResources().getDrawable(IconIds.iconPressed);
		drawableLoading = getApplicationContext().getResources().getDrawable(IconIds.iconOn);

		temp = findViewById(R.id.white_turbo);
		if (temp != null)
			temp.setOnClickListener(this);
		temp = findViewById(R.id.back);
		if (temp != null)
			temp.setOnClickListener(this);

	}

	/**
	 * Maps a clamped stick offset onto both axis pairs with the same threshold rescaling as
	 * updateAxis, and is also called by the sensor path and by the release code with (0, 0).
	 */
	public final void updateStick(int xpos, int ypos) {
		if (state.throttle == 0) {
			state.up = state.down = state.right = state.left = 0;
		} else {
			// While the stick is locked the four direction values keep whatever they last held.
			if (!state.stickLocked) {
				if (xpos > 0) {
					state.right = (float) Math.abs((xpos * 1.0 / maxMove));
					if (state.right < threshold) {
						state.right = 0;
					} else {
						// Example: with maxMove 120 (60 at density 2) and xpos 120, the fraction
						// is 1.0 and stays 1.0 after rescaling.
						state.right = (state.right - threshold) / (1 - threshold);
					}

					state.left = 0;
				} else {
					state.left = (float) Math.abs((xpos * 1.0 / maxMove));
					if (state.left < threshold) {
						state.left = 0;
					} else {
						state.left = (state.left - threshold) / (1 - threshold);
					}

					state.right = 0;
				}
				if (ypos > 0) {
					state.down = (float) Math.abs((ypos * 1.0 / maxMove));
					if (state.down < threshold) {
						state.down = 0;
					} else {
						state.down = (state.down - threshold) / (1 - threshold);
					}

					state.up = 0;
				} else {
					state.up = (float) Math.abs((ypos * 1.0 / maxMove));
					if (state.up < threshold) {
						state.up = 0;
					} else {
						state.up = (state.up - threshold) / (1 - threshold);
					}

					state.down = 0;
				}
			}
		}
	}

	/**
	 * Handles one touch event, or a null event meaning "release everything". Each pointer is
	 * tested against the throttle and stick zones, may be recorded, and a lifted pointer can click
	 * the button under it. Afterwards, knobs no longer held are reset. The result is true when a
	 * throttle or stick was moved, so the event counts as consumed.
	 */
	protected boolean handleTouch(MotionEvent event) {
		boolean earlyExit = false, rechargeFlag = false, stickFlag = false;
		int rawX = 0, rawY = 0, xpos, ypos;
		if (event != null) {
			// during playback the pointer count comes from the recording
			int pointers = state.playing ? touchData.pointerCounts.get(touchData.touchIndex) : event.getPointerCount();
			for (int i = 0; i < pointers; i++) {
				// During playback, pointers after the first take the second position stored in the
				// current record instead of the live event.
				if (state.playing && i != 0) {
					rawX = touchData.secondX.get(touchData.touchIndex);
					rawY = touchData.secondY.get(touchData.touchIndex);
				} else {
					rawX = (int) event.getX(i);
					rawY = (int) event.getY(i);
				}
				// The throttle zone; rawY is clamped into [minY, maxY] so the knob never leaves
				// its track.
				if (rawX < leftLimit && rawY < bottomLimit && rawY > topLimit) {
					if (rawY < minY)
						rawY = minY;
					else if (rawY > maxY)
						rawY = maxY;
					if (!leftHanded) {
						throttleButton.layout(anchorButton.getLeft(), rawY - throttleHalfWidth, anchorButton.getRight(),
								rawY + throttleHalfWidth);
						// Example with minY 100 and maxY 225: rawY 100 gives throttle 1, rawY 225
						// gives 0, and rawY 162 gives 63/125, about 0.5.
						state.throttle = (float) (maxY - rawY) / (maxY - minY);
						rechargeFlag = true;
					} else {
						// In left-handed mode with tilt off, the throttle knob acts as the up/down
						// stick, so its vertical offset from centre feeds updateAxis on the z
						// axis.
						if (!sensorEnabled) {
							throttleButton.layout(anchorButton.getLeft(), rawY - throttleHalfWidth, anchorButton.getRight(),
									rawY + throttleHalfWidth);
							xpos = rawX - centerX;
							ypos = rawY - centerY;

							if (xpos > maxMove)
								xpos = maxMove;
							else if (xpos < -maxMove)
								xpos = -maxMove;
							if (ypos > maxMove)
								ypos = maxMove;
							else if (ypos < -maxMove)
								ypos = -maxMove;
							// keep the stick inside a circle of radius maxMove
							if (Math.sqrt(xpos * xpos + ypos * ypos) > maxMove) {
								// The cast makes this a floating division. Example with maxMove
								// 60: (60, 60) has length 84.9, atan(1) = 0.785, so the point
								// becomes (42, 42). For xpos < 0 both results are negated to land
								// in the correct half. xpos is never 0 here, because after
								// clamping a zero x cannot exceed the radius.
								double XI = Math.atan(1 * ypos / (double) xpos);
								if (xpos > 0) {
									xpos = (int) (maxMove * Math.cos(XI));
									ypos = (int) (maxMove * Math.sin(XI));
								} else {
									xpos = (int)(maxMove * Math.cos(XI)) * (-1);
									ypos = (int)(maxMove * Math.sin(XI)) * (-1);
								}
							}
							updateAxis(true, xpos, ypos);
							earlyExit = true;
						}
					}
				}

				// Only pointer 0 opens a new record, storing the time since the last record, the
				// pointer count and its position copied into both the first and second slots;
				// pointer 1 then adds its own position under that record.
				if (state.recording) {
					if (i <= 0) {
						long currentTime = System.currentTimeMillis() - lastTouchTime;
						touchEvents.add(touchData.touchIndex, new Timestamp(currentTime));
						lastTouchTime = System.currentTimeMillis();

						touchData.pointerCounts.add(touchData.touchIndex, pointers);
						touchData.firstX.add(touchData.touchIndex, rawX);
						touchData.firstY.add(touchData.touchIndex, rawY);
						touchData.secondX.add(touchData.touchIndex, rawX);
						touchData.secondY.add(touchData.touchIndex, rawY);
						touchData.touchIndex++;
					} else if (i == 1) {
						touchData.secondX.add(touchData.touchIndex - 1, rawX);
						touchData.secondY.add(touchData.touchIndex - 1, rawY);
					}
					sensorActive = false;
				}

				// The stick zone is taken from touch when tilt is off, in left-handed mode, or
				// during playback of a recording whose last input was touch.
				if (((!sensorActive && state.playing) || !sensorEnabled || leftHanded) && rawX > rightLimit
						&& rawY < bottomLimit && rawY > topLimit) {
					xpos = rawX - centerX;
					ypos = rawY - centerY;
					if (xpos > maxMove)
						xpos = maxMove;
					else if (xpos < -maxMove)
						xpos = -maxMove;
					if (ypos > maxMove)
						ypos = maxMove;
					else if (ypos < -maxMove)
						ypos = -maxMove;
					// keep the stick inside a circle of radius maxMove
					if (Math.sqrt(xpos * xpos + ypos * ypos) > maxMove) {
						double XI = Math.atan(1 * ypos / (double) xpos);
						if (xpos > 0) {
							xpos = (int) (maxMove * Math.cos(XI));
							ypos = (int) (maxMove * Math.sin(XI));
						} else {
							xpos = (int)(maxMove * Math.cos(XI)) * (-1);
							ypos = (int)(maxMove * Math.sin(XI)) * (-1);
						}
					}

					// Kept so that the left-handed release code can leave the knob at this height.
					savedY = centerY + ypos;
					joystickButton.layout(centerX + xpos - knobHalfWidth, centerY + ypos - knobHalfWidth, centerX + xpos
							+ knobHalfWidth, centerY + ypos + knobHalfWidth);
					// Left-handed: the right knob's height sets the throttle, and its horizontal
					// offset drives left/right only.
					if (leftHanded) {
						if (rawY < minY)
							rawY = minY;
						else if (rawY > maxY)
							rawY = maxY;
						state.throttle = (float) (maxY - rawY) / (maxY - minY);
						rechargeFlag = true;
						updateAxis(false, xpos, ypos);
						stickFlag = true;
					} else {
						updateStick(xpos, ypos);
						earlyExit = true;
					}
				}
				// getAction keeps the pointer index in its upper bits, so ACTION_POINTER_UP
				// matches only when pointer 0 lifts, and ACTION_POINTER_2_UP only when pointer 1
				// lifts.
				if (i == 0 && MotionEvent.ACTION_POINTER_UP == event.getAction() || i == 1 && MotionEvent.ACTION_POINTER_2_UP == event.getAction()) {
					// a released pointer clicks the image button below it
					ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
					int btnCount = rootView.getChildCount();
					Log.v("Wren", " 555  event.getAction() " + event.getAction());
					if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
						Log.v("Wren", "\n\n\n");
					}
					// Only direct children of the root layout are checked, and a button is clicked
					// only when the lift point is strictly inside its bounds.
					for (int j = 0; j < btnCount; j++) {

						View iv = rootView.getChildAt(j);
						if (iv instanceof ImageButton && iv.isShown()) {
							if (iv.getLeft() < rawX && iv.getRight() > rawX) {

								if (iv.getTop() < rawY && iv.getBottom() > rawY) {
									onClick(iv);
								}
							}
						}
					}

				}
			}
		}
		// With tilt off, the stick is recentred when no stick was handled or the gesture ended. A
		// null event always takes this path without reading the event, and the null check
		// short-circuits before getAction is called.
		if (!sensorEnabled && (!earlyExit || (earlyExit && MotionEvent.ACTION_UP == event.getAction()))) {
			if (!leftHanded) {
				resetStick();
				if (state.recording) {
					long currentTime = System.currentTimeMillis() - lastTouchTime;
					touchEvents.add(touchData.touchIndex, new Timestamp(currentTime));
					lastTouchTime = System.currentTimeMillis();

					// A zero record with pointer count 0 marks the release, so playback also
					// recentres at that moment.
					touchData.firstX.add(touchData.touchIndex, 0);
					touchData.firstY.add(touchData.touchIndex, 0);
					touchData.pointerCounts.add(touchData.touchIndex, 0);
					touchData.secondX.add(touchData.touchIndex, 0);
					touchData.secondY.add(touchData.touchIndex, 0);

					touchData.touchIndex++;
				}
				updateStick(0, 0);
			} else {
				resetStick();
				updateAxis(true, 0, 0);
			}
		}

		// When the left-handed right knob was not touched, or was lifted, it returns to the centre
		// column at savedY and left/right are cleared; the stickFlag test short-circuits, so a
		// null event is never read here.
		if (!stickFlag || (stickFlag && MotionEvent.ACTION_UP == event.getAction())) {
			if (leftHanded) {
				joystickButton.layout(centerX - knobHalfWidth, savedY - knobHalfWidth, centerX + knobHalfWidth, savedY
						+ knobHalfWidth);
				updateAxis(false, 0, 0);
			}
		}
		return earlyExit || rechargeFlag;
	}

	/**
	 * Each switch-on builds a new ControlThread over the same state object, so later changes made
	 * here are seen by that thread through the shared reference.
	 */
	protected void startControl() {
		controlThread = new ControlThread(controller, state);
		controlThread.start();
	}

	protected void stopControl() {

		// Blocks the calling thread for 200 ms before asking a still-running control thread to
		// stop.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (controlThread != null) {
			if (controlThread.isAlive()) {
				controlThread.stopRunning();
			}
		}
	}

	/**
	 * Applies state.controlOn: it starts the control thread and the tone player, or stops and
	 * releases them, then shows the matching sound icon. Callers set controlOn first and then call
	 * this.
	 */
	protected void refreshView() {

		if (state.controlOn == true) {
			startControl();
			// galaxyMode is false here, so the tone player is handled on every device unless a
			// subclass sets it; with it set, only models whose name contains "Galaxy Nexus" get
			// one.
			if (!galaxyMode || Build.MODEL.indexOf("Galaxy Nexus") != -1) {
				try {
					tonePlayer = new TonePlayer2(getApplicationContext(), R.raw.first_tone, R.raw.second_tone);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} else {
			stopControl();
			if (!galaxyMode || Build.MODEL.indexOf("Galaxy Nexus") != -1) {
				if (tonePlayer != null) {
					tonePlayer.release();
				}
			}
		}

		if (volumeButton != null && state != null && state.controlOn) {
			findViewById(R.id.soundIconOff).setVisibility(View.INVISIBLE);
			findViewById(R.id.soundIconOn).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.soundIconOff).setVisibility(View.VISIBLE);
			findViewById(R.id.soundIconOn).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Drops the throttle to 0 and parks the knob that carries it at the bottom of its travel
	 * (maxY); in left-handed mode that is the joystick, whose left/right are cleared too.
	 */
	protected void shutdownThrottle() {
		Log.v("Ansel", "ctrl_ auto shutdownThrottle");
		if (!leftHanded) {
			Log.v("Wren", "shutdownThrottle");
			state.throttle = 0;
			throttleButton.layout(anchorButton.getLeft() + anchorButton.getWidth() / 2 - knobHalfWidth, maxY - throttleHalfWidth,
					anchorButton.getLeft() + anchorButton.getWidth() / 2 + knobHalfWidth, maxY + throttleHalfWidth);
		} else {
			Log.v("Ansel", "shutdownThrottle");
			state.throttle = 0;
			joystickButton.layout(centerX - knobHalfWidth, maxY - throttleHalfWidth, centerX + knobHalfWidth, maxY
					+ throttleHalfWidth);
			updateAxis(false, 0, 0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles between landscape and reverse landscape; the stored value also tells
		// onSensorChanged whether to invert the tilt.
		if (id == R.id.rotateButton) {
			Log.v("Wren", "rotate");
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

				this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {

				this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			this.setRequestedOrientation(orientation);
		} else if (id == R.id.stopControlButton) {
			shutdownThrottle();
			state.controlOn = false;
			refreshView();
		} else if (id == R.id.lightButton) {
			Log.v("Wren", "light "+id);
			if (state.light == 0) {
				findViewById(R.id.lightOn).setVisibility(View.VISIBLE);
				findViewById(R.id.lightOff).setVisibility(View.INVISIBLE);
				state.light = 1;
			} else {
				findViewById(R.id.lightOn).setVisibility(View.INVISIBLE);
				findViewById(R.id.lightOff).setVisibility(View.VISIBLE);
				state.light = 0;
			}
		} else if (id == R.id.modeButton) {
			if (state.mode == 0) {
				findViewById(R.id.modeOn).setVisibility(View.VISIBLE);
				findViewById(R.id.modeOff).setVisibility(View.INVISIBLE);
				state.mode = 1;
			} else {
				findViewById(R.id.modeOn).setVisibility(View.INVISIBLE);
				findViewById(R.id.modeOff).setVisibility(View.VISIBLE);
				state.mode = 0;
			}
		} else if (id == R.id.powerButton) {
			if (state.power == 0) {
				findViewById(R.id.powerOn).setVisibility(View.VISIBLE);
				findViewById(R.id.powerOff).setVisibility(View.INVISIBLE);
				state.power = 1;
			} else {
				findViewById(R.id.powerOn).setVisibility(View.INVISIBLE);
				findViewById(R.id.powerOff).setVisibility(View.VISIBLE);
				state.power = 0;
			}
		} else if (id == R.id.tabIncrease) {
			// indexLevel is kept within -32..32, which bounds the index slide to one indexStep
			// either way.
			if (state.indexLevel < 32) {
				state.indexLevel++;
			}
			Log.v("Wren", "lc cLv[" + state.indexLevel + "]");

			updateChannelIndex();
		} else if (id == R.id.tabDecrease) {
			if (state.indexLevel > -32) {
				state.indexLevel--;
			}

			Log.v("Wren", "rc cLv[" + state.indexLevel + "]");

			updateChannelIndex();
		} else if (id == R.id.volumeButton) {
			Log.v("Wren", "-b- time" + System.currentTimeMillis());
			// Debounce: clicks within minInterval of the last accepted one are ignored.
			if ((System.currentTimeMillis() - lastClickTime) > minInterval) {
				lastClickTime = System.currentTimeMillis();
				// control can be switched when plugged in, or switched off at any time
				if ((state.pluggedIn) || (!state.pluggedIn && state.controlOn)) {
					final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					// get max volume and current volume
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.v("Wren", "max : " + max + " current : " + current);

					// set current volume to max volume
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

					Log.v("Wren", "max : " + max + " current : " + current);

					// Control may only be switched on while state.pluggedIn is set, but it can
					// always be switched off; the music stream is raised to its maximum first.
					state.controlOn = !state.controlOn;
					if (!state.controlOn) {
						findViewById(R.id.soundIconOff).setVisibility(View.VISIBLE);
						findViewById(R.id.soundIconOn).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.soundIconOff).setVisibility(View.INVISIBLE);
						findViewById(R.id.soundIconOn).setVisibility(View.VISIBLE);
					}

					// The knobs and throttle are zeroed before refreshView starts or stops the
					// control thread, so a newly started thread begins from a neutral state.
					resetStick();
					shutdownThrottle();
					refreshView();
				} else {
					// A single toast is created once and reused for later refusals.
					if (toast == null)
						toast = Toast.makeText(getApplicationContext(), "Please plug in iController!!", 3);
					toast.show();
					Log.v("Wren", "toast....");
				}
			}
		} else if (id == R.id.channelA) {
			// Pressing the active channel does nothing. Otherwise the pressed channel's toggle
			// flips, the other two are forced to true with their On images, and the pressed
			// channel becomes current.
			if (state.channel == Channel.CHANNEL_A) {
				return;
			}

			if (state.channelAToggle) {
				findViewById(R.id.channelAOff).setVisibility(View.VISIBLE);
				findViewById(R.id.channelAOn).setVisibility(View.INVISIBLE);
				state.channelAToggle = false;
			} else {
				findViewById(R.id.channelAOff).setVisibility(View.INVISIBLE);
				findViewById(R.id.channelAOn).setVisibility(View.VISIBLE);
				state.channelAToggle = true;
			}
			state.channelBToggle = true;
			state.channelCToggle = true;

			findViewById(R.id.channelBOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelBOff).setVisibility(View.INVISIBLE);

			findViewById(R.id.channelCOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelCOff).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_A;
		} else if (id == R.id.channelB) {
			if (state.channel == Channel.CHANNEL_B) {
				return;
			}
			if (state.channelBToggle) {

				findViewById(R.id.channelBOff).setVisibility(View.VISIBLE);
				findViewById(R.id.channelBOn).setVisibility(View.INVISIBLE);
				state.channelBToggle = false;
			} else {
				findViewById(R.id.channelBOff).setVisibility(View.INVISIBLE);
				findViewById(R.id.channelBOn).setVisibility(View.VISIBLE);
				state.channelBToggle = true;
			}
			state.channelAToggle = true;
			state.channelCToggle = true;

			findViewById(R.id.channelAOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelAOff).setVisibility(View.INVISIBLE);

			findViewById(R.id.channelCOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelCOff).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_B;
		} else if (id == R.id.channelC) {
			if (state.channel == Channel.CHANNEL_C) {
				return;
			}

			if (state.channelCToggle) {

				findViewById(R.id.channelCOff).setVisibility(View.VISIBLE);
				findViewById(R.id.channelCOn).setVisibility(View.INVISIBLE);
				state.channelCToggle = false;
			} else {
				findViewById(R.id.channelCOff).setVisibility(View.INVISIBLE);
				findViewById(R.id.channelCOn).setVisibility(View.VISIBLE);
				state.channelCToggle = true;
			}
			state.channelAToggle = true;
			state.channelBToggle = true;
			findViewById(R.id.channelBOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelBOff).setVisibility(View.INVISIBLE);

			findViewById(R.id.channelAOn).setVisibility(View.VISIBLE);
			findViewById(R.id.channelAOff).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_C;
		} else if (id == R.id.gButton) {
			Log.v("Wren", "g button");
			// Switching tilt on or off first releases both knobs through handleTouch(null), so no
			// touch deflection lingers into the new mode.
			sensorEnabled = !sensorEnabled;
			handleTouch(null);
			if (sensorEnabled) {
				findViewById(R.id.gSensorOff).setVisibility(View.INVISIBLE);
				findViewById(R.id.gSensorOn).setVisibility(View.VISIBLE);
				registerSensors();
			} else {
				findViewById(R.id.gSensorOff).setVisibility(View.VISIBLE);
				findViewById(R.id.gSensorOn).setVisibility(View.INVISIBLE);
				sensorManager.unregisterListener(this);
			}
		} else if (id == R.id.recordButton) {
			// Starting a recording stops playback, empties every touch and sensor list, and
			// restarts both interval clocks, so the first sample's delta is measured from this
			// click.
			if (state.recordIdle) {

				findViewById(R.id.recordIdle).setVisibility(View.INVISIBLE);
				findViewById(R.id.recordActive).setVisibility(View.VISIBLE);
				state.recording = true;
				state.recordIdle = false;
				state.playing = false;

				findViewById(R.id.playIdle).setVisibility(View.VISIBLE);
				findViewById(R.id.playActive).setVisibility(View.INVISIBLE);
				state.playIdle = true;
				state.playing = false;

				touchData.touchIndex = 0;
				touchData.readIndex = 0;
				touchData.sensorIndex = 0;

				touchData.firstX.clear();
				touchData.firstY.clear();
				touchData.pointerCounts.clear();
				touchData.secondX.clear();
				touchData.secondY.clear();
				touchEvents.clear();

				sensorEvents.clear();
				touchData.sensorX.clear();

				lastTouchTime = System.currentTimeMillis();
				lastSensorTime = System.currentTimeMillis();
				// Returning here skips the index reset below, which the clearing above has already
				// covered.
				return;
			} else {
				findViewById(R.id.recordIdle).setVisibility(View.VISIBLE);
				findViewById(R.id.recordActive).setVisibility(View.INVISIBLE);

				state.recording = false;
				state.recordIdle = true;
			}
			// Stopping a recording only resets the read and write positions, leaving the data for
			// the stop button to replay.
			touchData.touchIndex = 0;
			touchData.readIndex = 0;
			touchData.sensorIndex = 0;
		} else if (id == R.id.stopButton) {
			pendingFlag = false;

			// This button toggles playback: while playing it asks the replayers to stop, otherwise
			// it ends any recording and starts replay.
			if (!state.playIdle) {
				if (state.playing) {
					if (replayerFirst != null) {
						replayerFirst.requestStop();
					}
					if (replayerSecond != null) {
						replayerSecond.requestStop();
					}
				}

				findViewById(R.id.playIdle).setVisibility(View.VISIBLE);
				findViewById(R.id.playActive).setVisibility(View.INVISIBLE);
				state.playing = false;
				state.playIdle = true;
			} else {
				findViewById(R.id.playIdle).setVisibility(View.INVISIBLE);
				findViewById(R.id.playActive).setVisibility(View.VISIBLE);
				state.playing = true;
				state.playIdle = false;

				findViewById(R.id.recordIdle).setVisibility(View.VISIBLE);
				findViewById(R.id.recordActive).setVisibility(View.INVISIBLE);

				state.recording = false;
				state.recordIdle = true;
				// Touch samples are always replayed; the sensor samples get a second replayer only
				// when the last recorded input was tilt.
				replayerFirst = new FrameSender(touchEvents, this, 1);
				replayerFirst.start();
				if (sensorActive) {
					replayerSecond = new FrameSender(sensorEvents, this, 2);
					replayerSecond.start();
				}

			}
			// Both directions restart the recording indices at 0, so the next playback reads from
			// the first sample.
			touchData.touchIndex = 0;
			touchData.readIndex = 0;
			touchData.sensorIndex = 0;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		density = getResources().getDisplayMetrics().density;

		Log.v("Wren", "+++++ icon");
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().density " + getResources().getDisplayMetrics().density);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().densityDpi " + getResources().getDisplayMetrics().densityDpi);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().heightPixels "
				+ getResources().getDisplayMetrics().heightPixels);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().scaledDensity "
				+ getResources().getDisplayMetrics().scaledDensity);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().widthPixels "
				+ getResources().getDisplayMetrics().widthPixels);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().xdpi " + getResources().getDisplayMetrics().xdpi);
		Log.v("Wren", "+++++ getResources().getDisplayMetrics().ydpi " + getResources().getDisplayMetrics().ydpi);

		// Compound assignment truncates back to int: at density 1.5, maxMove 60 becomes 90 and
		// sensorScale 7 becomes 10. minY and maxY are not scaled because they are measured later.
		leftLimit *= density;
		rightLimit *= density;
		topLimit *= density;
		bottomLimit *= density;
		maxMove *= density;
		deadZone *= density;
		sensorScale *= density;
		indexStep *= density;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The receiver hears headset plug changes and Bluetooth link connects and disconnects; it
		// stays registered until onDestroy.
		headsetReceiver = new HeadsetReceiver(this);
		headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(headsetReceiver, headsetFilter);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerSensors();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back moves the task to the background instead of finishing, so the activity and its
			// receiver stay alive.
			moveTaskToBack(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.tabIncrease) {
			if (state.indexLevel < 32) {
				state.indexLevel++;
			}
			Log.v("Wren", "+++ lc cLv[" + state.indexLevel + "]");

			updateChannelIndex();
		} else if (id == R.id.tabDecrease) {
			if (state.indexLevel > -32) {
				state.indexLevel--;
			}
			Log.v("Wren", "+++ rc cLv[" + state.indexLevel + "]");

			updateChannelIndex();
		}
		// Returning false leaves the long press unconsumed, so the platform may still deliver the
		// normal click, which steps indexLevel once more.
		return false;
	}

	@Override
	protected void onPause() {
		// Leaving the screen always switches control off, zeroes the throttle and stops the
		// control thread before the superclass pause.
		state.controlOn = false;
		shutdownThrottle();
		refreshView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This only re-attaches the accelerometer when tilt is enabled, matching onStop, which
		// detaches it.
		registerSensors();
		headsetIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, null);
		super.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int xpos, ypos;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && sensorEnabled) {
			// In landscape the device's y axis runs along the screen width, so values[1] drives
			// the horizontal offset; each axis is scaled by sensorScale and clamped to ±maxMove
			// (9.8 × 7 = 68 becomes 60).
			ypos = (int) (event.values[1] * sensorScale);
			if (ypos > maxMove)
				ypos = maxMove;
			else if (ypos < -maxMove)
				ypos = -maxMove;
			xpos = (int) (event.values[0] * sensorScale);
			if (xpos > maxMove)
				xpos = maxMove;
			else if (xpos < -maxMove)
				xpos = -maxMove;
			// Dead zone: only when both offsets are within ±deadZone is the tilt zeroed; one large
			// axis keeps both.
			if (((deadZone > ypos) && (ypos > -deadZone)) && ((deadZone > xpos) && (xpos > -deadZone))) {
				ypos = 0;
				xpos = 0;
			}
			// In reverse landscape the device is upside down, so both directions are inverted.
			if (this.orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				ypos *= -1;
				xpos *= -1;
			}
			// A sensor sample is stored only when either offset moved by more than 1 since the
			// last stored one, which keeps tiny jitter out of the recording.
			if (state.recording) {
				if (Math.abs(ypos - lastSensorX) > 1 || Math.abs(xpos - lastSensorY) > 1) {
					long currentTime = System.currentTimeMillis() - lastSensorTime;
					sensorEvents.add(touchData.sensorIndex, new Timestamp(currentTime));
					lastSensorTime = System.currentTimeMillis();

					touchData.sensorX.add(touchData.sensorIndex, ypos);
					touchData.sensorY.add(touchData.sensorIndex, xpos);
					touchData.sensorIndex++;
					lastSensorX = ypos;
					lastSensorY = xpos;
				}

				sensorActive = true;
			}
			// During playback, live tilt is ignored so that it does not fight the replayed input.
			if (!state.playing) {
				if (!leftHanded) {
					joystickButton.layout(centerX + ypos - knobHalfWidth, centerY + xpos - knobHalfWidth, centerX + ypos
							+ knobHalfWidth, centerY + xpos + knobHalfWidth);
					updateStick(ypos, xpos);
				} else {
					throttleButton.layout(anchorButton.getLeft(), centerY + xpos - knobHalfWidth, anchorButton.getRight(),
							centerY + xpos + knobHalfWidth);
					updateAxis(true, ypos, xpos);
				}

			}
		}
	}

	@Override
	protected void onStop() {
		// This pairs with registerSensors, which registers only while tilt is enabled.
		if (sensorEnabled)
			sensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus, when views have real sizes; the once-only flag also keeps
		// the limit offsets below from accumulating.
		if (firstLayout) {
			firstLayout = false;
			throttleHalfWidth = throttleButton.getWidth() / 2;
			knobHalfWidth = joystickButton.getWidth() / 2;
			leftOffset = joystickButton.getLeft() + offsetX;
			topOffset = joystickButton.getTop() + offsetY;
			centerX = leftOffset + knobHalfWidth;
			centerY = topOffset + knobHalfWidth;
			// The throttle travel runs from the anchor's centre (throttle 1) down to the throttle
			// knob's initial centre (throttle 0), shifted by offsetY.
			minY = offsetY + anchorButton.getTop() + anchorButton.getHeight() / 2;
			maxY = offsetY + throttleButton.getTop() + throttleButton.getHeight() / 2;
			savedY = maxY;
			leftLimit += offsetX;
			rightLimit += offsetX;
			topLimit += offsetY;
			bottomLimit += offsetY;
		}
	}
}
