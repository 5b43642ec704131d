package com.midavan.robovation.icontroller;

import com.nordatra.rd2.icontroller.spl.rf.screen.R;

/**
 * The two raw tones TonePlayer2 loops while control is on.
 */
public final class RawIds
{
	public static final int firstTone = R.raw.first_tone;
	public static final int secondTone = R.raw.second_tone;
}
