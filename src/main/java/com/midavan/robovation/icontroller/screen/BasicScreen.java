package com.midavan.robovation.icontroller.screen;

import android.app.Activity;

/**
 * Base of every screen. Touches arrive in window coordinates and view bounds are in layout ones,
 * so offsetX and offsetY hold where the content view sits in the window.
 */
public abstract class BasicScreen extends Activity
{
	protected int offsetX = 0;
	protected int offsetY = 0;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		int[] location = new int[2];
		findViewById(android.R.id.content).getLocationInWindow(location);
		offsetX = location[0];
		offsetY = location[1];
	}
}
