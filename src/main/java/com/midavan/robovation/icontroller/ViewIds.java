package com.midavan.robovation.icontroller;

import com.nordatra.rd2.icontroller.spl.rf.screen.R;

/**
 * The controller screen's view ids under the names iCon uses. The record/replay set and
 * hideButton are declared ids with no view on this app's screen.
 */
public final class ViewIds
{
	public static final int throttle = R.id.throttle;
	public static final int throttleAnchor = R.id.throttleAnchor;
	public static final int joystick = R.id.joystick;
	public static final int volumeButton = R.id.volumeButton;
	public static final int channelIndex = R.id.channelIndex;
	public static final int rotateButton = R.id.rotateButton;
	public static final int tabIncrease = R.id.tabIncrease;
	public static final int tabDecrease = R.id.tabDecrease;
	public static final int soundIconOn = R.id.soundIconOn;
	public static final int soundIconOff = R.id.soundIconOff;
	public static final int stopControlButton = R.id.stopControlButton;
	
	public static final int gButton = R.id.gButton;
	public static final int gSensorOn = R.id.gSensorOn;
	public static final int gSensorOff = R.id.gSensorOff;
	public static final int modeButton = R.id.modeButton;
	public static final int modeOn = R.id.modeOn;
	public static final int modeOff = R.id.modeOff;
	public static final int lightButton = R.id.lightButton;
	public static final int lightOn = R.id.lightOn;
	public static final int lightOff = R.id.lightOff;
	public static final int powerButton = R.id.powerButton;
	public static final int powerOn = R.id.powerOn;
	public static final int powerOff = R.id.powerOff;
	
	public static final int channelA = R.id.channelA;
	public static final int channelB = R.id.channelB;
	public static final int channelC = R.id.channelC;
	public static final int channelAOn = R.id.channelAOn;
	public static final int channelAOff = R.id.channelAOff;
	public static final int channelBOn = R.id.channelBOn;
	public static final int channelBOff = R.id.channelBOff;
	public static final int channelCOn = R.id.channelCOn;
	public static final int channelCOff = R.id.channelCOff;
	
	public static final int secondaryButton = R.id.back;
	public static final int auxiliaryButton = R.id.white_turbo;
	
	public static final int recordButton = R.id.recordButton;
	public static final int stopButton = R.id.stopButton;
	public static final int extraButton = R.id.extraButton;
	public static final int recordIdle = R.id.recordIdle;
	public static final int recordActive = R.id.recordActive;
	public static final int playIdle = R.id.playIdle;
	public static final int playActive = R.id.playActive;
	public static final int hideButton = R.id.hideButton;
}
