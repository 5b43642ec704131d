/*
 * Sets the stick flags and mode on a new ControlState, runs encode, and reads the direction code
 * it picks.
 */
package com.nordatra.rd2.icontroller.spl;

import static org.junit.Assert.assertEquals;

import com.midavan.robovation.icontroller.ControlState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The direction codes encode() sends for each stick position. */
@RunWith(RobolectricTestRunner.class)
public class SplJoystickControllerTest {

	final SplJoystickController encoder = new SplJoystickController();

	/**
	 * Each call gets a new state, but all calls share one encoder, so each code must not depend on
	 * the call before it.
	 */
	int code(int x1, int x2, int y1, int y2, int mode) {
		ControlState state = new ControlState();
		state.x1 = x1;
		state.x2 = x2;
		state.y1 = y1;
		state.y2 = y2;
		state.mode = mode;
		encoder.encode(state);
		return encoder.direction;
	}

	@Test
	public void eachAxisDiagonalAndModeHasItsCode() {
		assertEquals(8, code(0, 0, 0, 0, 0));
		assertEquals(68, code(1, 0, 0, 0, 0));
		assertEquals(62, code(0, -1, 0, 0, 0));
		assertEquals(14, code(0, 0, 1, 0, 0));
		assertEquals(44, code(0, 0, 0, -1, 0));

		assertEquals(38, code(1, 0, 1, 0, 0));
		assertEquals(32, code(0, -1, 1, 0, 0));
		assertEquals(50, code(1, 0, 0, -1, 0));
		assertEquals(56, code(0, -1, 0, -1, 0));

		// Mode 1 changes only the forward code, from 14 to 20; the forward-right code 38 and the
		// back code 44 stay the same.
		assertEquals(20, code(0, 0, 1, 0, 1));
		assertEquals(38, code(1, 0, 1, 0, 1));
		assertEquals(44, code(0, 0, 0, -1, 1));
		// steering both ways at once cancels out
		assertEquals(8, code(1, -1, 0, 0, 0));
	}
}
