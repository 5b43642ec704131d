package com.midavan.robovation.icontroller;

/**
 * A recorded frame's delay in ms since the frame before it; FrameSender sleeps it on replay.
 */
public final class Timestamp
{
	public final long duration;
	
	public Timestamp(long duration)
	{
		this.duration = duration;
	}
}
