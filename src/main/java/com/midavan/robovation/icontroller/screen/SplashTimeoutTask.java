package com.midavan.robovation.icontroller.screen;

import java.util.TimerTask;

/**
 * Ends the splash when its time runs out before any touch did.
 */
final class SplashTimeoutTask extends TimerTask
{
	final SplashSCN splash;
	
	SplashTimeoutTask(SplashSCN splash)
	{
		this.splash = splash;
	}
	
	@Override
	public void run()
	{
		// The timer has its own thread; the check and the screen change run on the UI thread,
		// where touches are handled too.
		splash.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!splash.touched)
				{
					splash.touched = true;
					splash.onSplashDone();
				}
			}
		});
	}
}
