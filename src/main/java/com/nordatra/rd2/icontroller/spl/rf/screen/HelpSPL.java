/*
 * Help activity that shows 21 instruction images in a FlingGallery as three blocks of seven, for
 * USA, Germany and Russian at offsets 0, 7 and 14. Each block holds five pages, with a copy of its
 * last page before the first and a copy of its first page after the last. SplSelectionListener
 * jumps off those copies so each block loops, and HomeSplrf.region picks the starting block.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.midavan.robovation.icontroller.screen.HelpSCN;

/**
 * Help screen with swipeable instruction pages for each region.
 */
public class HelpSPL extends HelpSCN {
	FlingGallery gallery;
	ImageAdapter adapter;


	@Override
	public void onClick(View button) {
		switch (button.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.next_page:
				// ImageAdapter makes the selected id equal to the position, so this selects the
				// next position.
				gallery.setSelection((int) (gallery.getSelectedItemId() + 1));
				break;
			case R.id.back_page:
	
				gallery.setSelection((int) (gallery.getSelectedItemId() - 1));
				break;
				
			case R.id.spl_usa:
				// Modulo 7 keeps the page within a block and the added offset moves it to another
				// block; from item 9 the Russian case selects 9 % 7 + 14 = 16, the same page of
				// the Russian block.
				gallery.setSelection((int) (gallery.getSelectedItemId() % 7));
				break;
			case R.id.spl_russian:
				gallery.setSelection((int) (gallery.getSelectedItemId() % 7) + 14);
				break;		
			case R.id.spl_germany:
				gallery.setSelection((int) (gallery.getSelectedItemId() % 7) + 7);
				break;		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_spl);
		adapter = new ImageAdapter(this);
		gallery = new FlingGallery(this);
		
	
		Integer[] images = {
				R.drawable.help5, R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4, R.drawable.help5, R.drawable.help1, 
				R.drawable.helpgm5, R.drawable.helpgm1, R.drawable.helpgm2, R.drawable.helpgm3, R.drawable.helpgm4, R.drawable.helpgm5, R.drawable.helpgm1, 
				R.drawable.helpru5, R.drawable.helpru1, R.drawable.helpru2, R.drawable.helpru3, R.drawable.helpru4, R.drawable.helpru5, R.drawable.helpru1
		};
		
		adapter.setImages(images);
		adapter.setHeight(getResources().getDisplayMetrics().heightPixels);
		adapter.setWidth((int)(getResources().getDisplayMetrics().widthPixels * 0.9));
		gallery.setSpacing(2);
		gallery.setAdapter(adapter);
		// Position 1 is the first real page of the USA block; position 0 is a wrap copy.
		gallery.setSelection(1);
		gallery.setOnItemSelectedListener(new SplSelectionListener(this));

		ViewGroup frame = (ViewGroup) findViewById(R.id.help_page);
		frame.addView(gallery);

		findViewById(R.id.back).bringToFront();
		findViewById(R.id.next_page).bringToFront();
		findViewById(R.id.back_page).bringToFront();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next_page).setOnClickListener(this);
		findViewById(R.id.back_page).setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain or loss, so each time it moves back to the first real page of
		// the region's block (1, 15 or 8).
		switch(HomeSplrf.region) {
		case 0: // USA
			gallery.setSelection(1);
			break;
		case 1: // Russian
			gallery.setSelection(15);
			break;
		case 2: // Germany
			gallery.setSelection(8);
			break;
		}
	}
}
