package com.midavan.robovation.icontroller.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks whether the receiver is plugged into the headset jack.
 */
final class HeadsetReceiver extends BroadcastReceiver
{
	final iCon screen;
	
	HeadsetReceiver(iCon screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
		{
			// The "state" extra is 1 when plugged and 0 when unplugged.
			screen.state.pluggedIn = intent.getIntExtra("state", 0) == 1;
		}
	}
}
