/*
 * Region picker: each of three buttons stores its code in the static region, which the help, model
 * and driving screens read later, and then SplashSpl opens.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;

/**
 * Home screen where the region is chosen
 */
public class HomeSplrf extends SelectSCN {

	/** control language type: 0 USA, 1 Russian, 2 Germany */
	public static int region = 0;
	
	@Override
	public void onClick(View button) {

		switch (button.getId()) {
			case R.id.spl_usa:
				region = 0;
				break;
			case R.id.spl_russian:
				region = 1;
				break;
			case R.id.spl_germany:
				region = 2;
				break;
		}
		// Runs for any clicked view, so an id outside the switch opens the splash with region
		// unchanged.
		startActivity(new Intent(this, SplashSpl.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_splrf);
		findViewById(R.id.spl_usa).setOnClickListener(this);
		findViewById(R.id.spl_russian).setOnClickListener(this);
		findViewById(R.id.spl_germany).setOnClickListener(this);
	}
}
