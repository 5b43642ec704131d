/*
 * Makes each seven-item block of the help gallery loop: selecting a wrap copy at id 0, 6, 7, 13,
 * 14 or 20 jumps to the real page with the same image in that block.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.view.View;
import android.widget.AdapterView;

final class SplSelectionListener implements AdapterView.OnItemSelectedListener {
	final HelpSPL helpScreen;

	SplSelectionListener(final HelpSPL helpScreen) {
		this.helpScreen = helpScreen;
	}

	@Override
	public final void onItemSelected(final AdapterView< ? > parent, final View view, final int position, final long id) {
		// For example, swiping back from 1 lands on 0 (help5) and jumps to 5, which is also help5.
		if (id == 0) {
			helpScreen.gallery.setSelection(5);
		}
		else if (id == 6) {
			helpScreen.gallery.setSelection(1);
		}
		else if (id == 7) {
			helpScreen.gallery.setSelection(12);
		}
		else if (id == 13) {
			helpScreen.gallery.setSelection(8);
		}
		else if (id == 14) {
			helpScreen.gallery.setSelection(19);
		}
		else if (id == 20) {
			helpScreen.gallery.setSelection(15);
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView< ? > adapterView) {}
}
