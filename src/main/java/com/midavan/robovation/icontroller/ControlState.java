package com.midavan.robovation.icontroller;

/**
 * Public, unsynchronized fields. ControlThread passes this object to encode() from its own thread.
 */
public final class ControlState 
{
	public boolean 	paused 		= false;
	/**
	 * enabled, mode and level start at false and 0.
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
	
	public Channel channel		= Channel.CHANNEL_A;
}
