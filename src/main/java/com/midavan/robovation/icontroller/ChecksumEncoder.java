package com.midavan.robovation.icontroller;

import android.util.Log;

/**
 * Encoder whose frames carry a header, parity and checksum derived from command.
 */
public abstract class ChecksumEncoder extends ToneFrameBase {

    /*
     * Trailer pauses without the mute signal.
     */
    @Override
    protected void appendPauses() {
        // Same gaps as the base version but without the closing 1760-sample mute.
        if (this.leadGap > 0) {
            this.appendTone(this.trailerBuffer, halfPeriodToFrequency(this.leadGap), (int) (this.leadGap * 44.0f));
        }
        if (this.tailGap > 0) {
            this.appendInvertedTone(this.trailerBuffer, halfPeriodToFrequency(this.tailGap), (int) (this.tailGap * 44.0f));
        }
    }

    /*
     * Set the guide lengths before the base setup.
     */
    @Override
    public final void init() {
        // Assigned before super.init() so they are already set when the inherited setup runs.
        guideLength1 = 29.0f;
        guideLength2 = 19.0f;
        super.init();
    }

    /*
     * Sets flag bits 3 and 4 and writes the frame.
     */
    protected final void deviceTimingSign() {
        // Adds 24 (bits 4 and 3) to the flags, keeping the other bits. Repeating the call leaves
        // the flags the same.
        this.flags |= 1 << 4;
        this.flags |= 1 << 3;
        this.writeFrame();
    }

    /*
     * Derives header, parity and checksum from the command value.
     */
    @Override
    protected final void computeFrameFields() {
        int parityValue = 0;

        // Weighted sum of command's low 6 bits, bit 5 down to bit 0, with weights 2, 1, 1, 1, 2, 5,
        // giving a range of 0 to 12. For example, command 33 (100001) gives 7.
        this.header = (((this.command >> 5) & 1) * 2) + (((this.command >> 4) & 1) * 1) + (((this.command >> 3) & 1) * 1) + (((this.command >> 2) & 1) * 1) + (((this.command >> 1) & 1) * 2) + (((this.command >> 0) & 1) * 5);

        // With header 7 and flags 0, 7 XOR 10 is 13, so parity is 13.
        parityValue = ((this.header) ^ 10) + (this.flags >> 2) + (this.flags & 3);
        this.parity = parityValue & 15;

        this.checksum = (this.header + this.flags) ^ 0xaa;
        // With header 7 and flags 0, the XOR gives 0xad. Its low 7 bits are 45 (0101101), which
        // reverse to 90. Bit 7 of 0xaa is always dropped.
        this.checksum = reverseBits7(this.checksum) & 0x7f;

        Log.v("Bingo", "tell me/" + this.command + "/" + this.header + "/" + this.flags + "/" + this.parity + "//" + this.checksum);
    }
}
