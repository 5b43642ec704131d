/*
 * Turns a ControlState into one direction code and hands it, with a nine-int buffer, to the
 * inherited encodeData. It also supplies the pulse shapes that the ChecksumEncoder base builds its
 * signal from. The constructor fills the timing fields and command, then calls init. Each append
 * method writes a pulse's high part with appendSignal and its low part with appendInvertedSignal,
 * sizing both as (int)(duration * 44), so 0.6 gives 26 and 1.759 gives 77.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ChecksumEncoder;
import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.PulseType;

public final class SplJoystickController extends ChecksumEncoder {

	public int direction;
	
	/**
	 * Sets the pulse timings and the default command code.
	 */
	public SplJoystickController() {
		headerHighDuration = 0;
		headerLowDuration = 0;
		oneHighDuration = 0.6F;
		oneLowDuration = 1.759F;
		zeroHighDuration = 0.6F;
		zeroLowDuration = 0.6F;
		command = 56;
		
		// Called only after every timing field and the command are assigned, so init sees these
		// values.
		init();
	}

	@Override
	protected final void prepare() {
		deviceTimingSign();
	}

	@Override
	protected final void encode(final ControlState state) {
		
		int[] data = new int[9];
		
		// Starts from 8 on every call, the code kept when no axis sum reaches ±1; the first chain
		// picks a single-axis code, testing x before y.
		direction = 8;

		data[0] |= 0xf0;
		
		// single axis first, then combined axes override it
		if (state.x1 + state.x2 >= 1) {
			direction = 68;
		}
		else if (state.x1 + state.x2 <= -1) {
			direction = 62;
		}
		else if (state.y1 + state.y2 >= 1) {
			direction = 14;
		}
		else if (state.y1 + state.y2 <= -1) {
			direction = 44;
		}
		
		// This chain overrides the first for diagonals: an x sum of 1 with a y sum of 1 gives 38
		// rather than 68. With mode 1, y forward and no x gives 20, but a forward diagonal still
		// wins because it is tested earlier.
		if (state.y1 + state.y2 >= 1 && state.x1 + state.x2 >= 1) {
			direction = 38;
		}
		else if (state.y1 + state.y2 >= 1 && state.x1 + state.x2 <= -1) {
			direction = 32;
		}
		else if (state.mode == 1 && state.y1 + state.y2 >= 1) {
			direction = 20;
		}
		else if (state.y1 + state.y2 <= -1 && state.x1 + state.x2 >= 1) {
			direction = 50;
		}
		else if (state.y1 + state.y2 <= -1 && state.x1 + state.x2 <= -1) {
			direction = 56;
		}
		encodeData(data, direction);
	}

	@Override
	protected final void appendPauses() {
		if (leadGap > 0) {
			appendTone(trailerBuffer, halfPeriodToFrequency(leadGap), (int) (leadGap * 44));
		}
		if (tailGap > 0) {
			appendInvertedTone(trailerBuffer, halfPeriodToFrequency(tailGap), (int) (tailGap * 44));
		}
	}

	@Override
	protected final void appendOneBits() {
		if (oneHighDuration > 0) {
			appendSignal(oneHighBuffer, PulseType.COMMAND1_H, (int) (oneHighDuration * 44));
			
			appendSignal(finalOneBuffer, PulseType.COMMAND1_H, (int) (oneHighDuration * 44));
		}
		if (oneLowDuration > 0) {
			appendInvertedSignal(oneHighBuffer, PulseType.COMMAND1_L, (int) (oneLowDuration * 44));
		}
		
		// The low part always goes into finalOneBuffer, even when oneLowDuration is not positive,
		// while oneHighBuffer gets it only when it is positive.
		appendInvertedSignal(finalOneBuffer, PulseType.COMMAND1_L, (int) (oneLowDuration * 44));
		
	}
	
	@Override
	protected final void appendZeroBits() {
		if (zeroHighDuration > 0) {
			appendSignal(zeroHighBuffer, PulseType.COMMAND0_H, (int) (zeroHighDuration * 44));
			
			appendSignal(finalZeroBuffer, PulseType.COMMAND0_H, (int) (zeroHighDuration * 44));
		}
		if (zeroLowDuration > 0) {
			appendInvertedSignal(zeroHighBuffer, PulseType.COMMAND0_L, (int) (zeroLowDuration * 44));
		}
		
		appendInvertedSignal(finalZeroBuffer, PulseType.COMMAND0_L, (int) (zeroLowDuration * 44));
		
	}
	
}
