package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertEquals;

import com.nordatra.rd2.icontroller.spl.SplJoystickController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handshake frame's header, parity and checksum. */
@RunWith(RobolectricTestRunner.class)
public class ChecksumEncoderTest {

	@Test
	public void command56WithTimingFlagsGivesItsChecksum() {
		ToneFrameBase encoder = new SplJoystickController();

		assertEquals(56, encoder.command);
		assertEquals(24, encoder.flags);
		// 56 is 111000: weights 2 + 1 + 1
		assertEquals(4, encoder.header);
		// (4 ^ 10) + (24 >> 2) + (24 & 3) = 20, low 4 bits
		assertEquals(4, encoder.parity);
		// (4 + 24) ^ 0xaa = 0xb6, low 7 bits 0110110 read backwards
		assertEquals(54, encoder.getChecksum());

		encoder.release();
		assertEquals(24, encoder.flags);
		assertEquals(54, encoder.getChecksum());
	}

	@Test
	public void eachPreambleSetsItsOwnFlags() {
		ToneFrameBase encoder = new SplJoystickController();
		encoder.buildPreamble(1, 1);
		encoder.buildPreamble(1, 0);

		assertEquals(32, encoder.flags);
		// (4 + 32) ^ 0xaa = 0x8e, low 7 bits 0001110 read backwards
		assertEquals(56, encoder.getChecksum());
	}
}
