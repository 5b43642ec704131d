package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.midavan.robovation.icontroller.screen.SplashSCN;

/**
 * Splash shown after the region choice; it ends on the first touch or after 3 s.
 */
public class SplashSpl extends SplashSCN {

	@Override
	protected void onSplashDone() {
		startActivity(new Intent(this, SelectSplrf.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.splash);
		setContentView(splash);
	}
}
