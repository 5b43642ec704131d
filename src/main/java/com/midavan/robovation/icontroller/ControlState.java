/*
 * Holds controller settings as public fields with no methods. One instance is handed to
 * ControlThread, whose loop passes it to ToneEncoder.encode on every frame, so the encoder always
 * sees whatever values were last written here.
 */
package com.midavan.robovation.icontroller;

public final class ControlState 
{
	public boolean 	paused 		= false;
	/**
	 * Fields without an initializer (enabled, mode, level, and all of those declared on the
	 * grouped lines below) start at Java defaults: false or 0.
	 */
	public boolean 	enabled;
	public boolean 	active 		= true;
	public boolean 	ready 		= true;
	public boolean 	muted 		= true;
	public boolean 	looping		= true;
	
	public int 		count 		= 0;
	public int 		index 		= 0;
	public int 		offset 		= 0;
	public int 		mode;
	public int 		level;
	public int 		id 			= 0;
	
	public float 	volume 		= 0.0f;
	public float 	rate 		= 0.0f;
	public float 	pitch 		= 0.0f;
	public float 	gain 		= 0.0f;
	public float 	ratio 		= 0.0f;
	public float 	scale 		= 0.0f;
	public float 	bias 		= 0.0f;
	
	public boolean	debug		= false;
	public boolean	locked 		= false;
	public boolean	inverted 	= false;
	public boolean	waiting 	= false;
	public boolean 	dirty 		= false;
	public boolean 	selected 	= false;
	public boolean 	overridden 	= false;
	
	/**
	 * Starts on CHANNEL_A, matching channelAToggle starting true.
	 */
	public Channel channel		= Channel.CHANNEL_A;
	
	public float 	throttle, up, down, left, right;
	public int 		light, power, indexLevel, x1, x2, y1, y2;
	public boolean	stickLocked, throttleLocked, steerLocked, controlOn, pluggedIn, recording, playing, linked, turbo;
	/**
	 * The idle flags and channel toggles start true, so the first click takes the starting branch.
	 */
	public boolean	recordIdle 	= true;
	public boolean	playIdle 	= true;
	public boolean	channelAToggle = true;
	public boolean	channelBToggle = true;
	public boolean	channelCToggle = true;
}
