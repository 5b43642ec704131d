/*
 * Model picker: any of four buttons opens the driving screen iConSplcar, and on each focus change
 * one of three prompt views is shown according to HomeSplrf.region.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;

public class SelectSplrf extends SelectSCN {

	@Override
	public void onClick(View button) {
		button.getId();
		// Every registered button leads to the same screen; which one was pressed changes nothing.
		startActivity(new Intent(this, iConSplcar.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_splrf);
		findViewById(R.id.copter1).setOnClickListener(this);
		findViewById(R.id.copter2).setOnClickListener(this);
		findViewById(R.id.copter3).setOnClickListener(this);
		findViewById(R.id.copter4).setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Region 0 shows sel_prompt, 2 shows sel_prompt1 and 1 shows sel_prompt2, hiding the other
		// two; any other value leaves them as they are. It runs on focus loss as well as gain.
		switch(HomeSplrf.region) {
		case 0: // USA
			findViewById(R.id.sel_prompt).setVisibility(View.VISIBLE);
			findViewById(R.id.sel_prompt1).setVisibility(View.INVISIBLE);
			findViewById(R.id.sel_prompt2).setVisibility(View.INVISIBLE);
			break;
		case 2: // Germany
			findViewById(R.id.sel_prompt).setVisibility(View.INVISIBLE);
			findViewById(R.id.sel_prompt1).setVisibility(View.VISIBLE);
			findViewById(R.id.sel_prompt2).setVisibility(View.INVISIBLE);
			break;
		case 1: // Russian
			findViewById(R.id.sel_prompt).setVisibility(View.INVISIBLE);
			findViewById(R.id.sel_prompt1).setVisibility(View.INVISIBLE);
			findViewById(R.id.sel_prompt2).setVisibility(View.VISIBLE);
			break;
		}
	}
}
