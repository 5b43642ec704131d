/*
 * Turns a six-bit command into a buffer of 16-bit square-wave audio samples. buildPreamble sets
 * flags and calls writeFrame. writeFrame writes guide pulses into securityBuffer, derives header,
 * parity and checksum in computeFrameFields, then emits four parity bits and six command bits
 * through appendCommand, where each bit's value picks the length of an inverted segment. The
 * overrides here set pulse frequencies, gains and sample counts, and rely on the inherited
 * currentGain, timeScale, dcOffset and model. init must run before release, since release clears
 * the tone list that init creates.
 */
package com.midavan.robovation.icontroller;

import android.util.Log;

import java.nio.ShortBuffer;
import java.util.ArrayList;

 //按鈕指令的數位語言
 //以及聲波的轉譯翻譯
public abstract class ToneFrameBase extends ToneEncoder {
    /**
     * Fields are filled by buildPreamble and computeFrameFields before writeFrame emits them;
     * command starts at 0x07.
     */
    protected int checksum;
    protected int command;
    protected int flags;
    protected int header;
    protected float guideLength1,guideLength2;
    protected int parity;
    protected ArrayList tones;

    public ToneFrameBase() {
    super();
    checksum= 0;
    command= 0x07;
    header=0x00;
    flags=0x00;
    parity= 0;
    // These are the guide gap lengths; writeFrame multiplies each by 44 and truncates, giving
    // counts 127 and 101.
    guideLength1= 2.9f;
    guideLength2= 2.3f;
    }

    @Override
    protected final int getFrequencyFor(PulseType whichPulse) {
        int retVal = 0;
        // SECURITY_HEADER_L_L maps to frequency 0, which fillTone and fillToneList render as
        // silence; pulse types not listed here fall through to the superclass.
        switch(whichPulse) {
        case SECURITY_HEADER_H:
            retVal = halfPeriodToFrequency(0.2f);
            break;
        case SECURITY_HEADER_L_L:
            retVal=0;
            break;    
        case SECURITY_HEADER_S:
            retVal = halfPeriodToFrequency(0.1f);
            break;
        default:
            retVal = super.getFrequencyFor(whichPulse);
            break;
        }
         
        return retVal;
    }

    protected void computeFrameFields(){
    // Weights bits 5 through 0 of command by 3, 1, 2, 1, 2 and 4; command 0x07 sets bits 2, 1 and
    // 0, giving 1 + 2 + 4 = 7.
    header = (command>>5&0x01)*3
                +(command>>4&0x01)*1
                +(command>>3&0x01)*2
                +(command>>2&0x01)*1
                +(command>>1&0x01)*2
                +(command&0x01)*4;
    // Masked to four bits because writeFrame sends only bits 3 to 0; with header 7 and flags 0x30
    // this gives (7^6) + 12 + 0 = 13.
    parity =(((header^0x06)) + (flags>>2)+(flags&0x03))&0x0F;
     
    // Addition binds tighter than XOR, so the sum is XORed: (7 + 0x30) ^ 0x99 = 55 ^ 153 = 174
    // (0xAE).
    checksum = header +flags ^ 0x99;
     
    // The 7-bit mask keeps the result within 0 to 127, the range that decodeChecksum compares.
    checksum = reverseBits7(checksum)&0x7F;
     
    Log.v( "Bingo", "tell me/"+command+"/"+header+"/"+flags+"/"+parity+"//"+checksum);
    }

    @Override
    protected final void appendCommand(ShortBuffer buffer,
	    int value) {
	// A 1 bit writes an inverted run of count 22 and a 0 bit a run of count 8, so bits differ by
	// length; the two models matched by substring get the SECURITY_COMMAND pulse types instead of
	// SECURITY_S.
	if (value > 0) {
	    if (model.indexOf("GT-P3100") != -1
		    || model.indexOf("GT-I9300") != -1) {
		appendInvertedSignal(buffer,
			PulseType.SECURITY_COMMAND_L_H, 22);
	    } else {
		appendInvertedSignal(buffer, PulseType.SECURITY_S,
			22);
	    }
	} else {
	    if (model.indexOf("GT-P3100") != -1
		    || model.indexOf("GT-I9300") != -1) {
		appendInvertedSignal(buffer, PulseType.SECURITY_COMMAND_L_L,
			8);
	    } else {
		appendInvertedSignal(buffer,PulseType.SECURITY_S,
			8);
	    }
	}
    	// Every bit ends with the same SECURITY_HEADER_S separator of count 5.
    	appendSignal(buffer, PulseType.SECURITY_HEADER_S, 5);
    }

    @Override
    protected final float scaleGainFor(PulseType whichPulse) {
	// The assignment persists in currentGain, so pulse types that hit the default case return
	// whatever gain was last set, including 0.4 from an earlier call.
	switch (whichPulse) {
	case SECURITY_HEADER_L_L:
	    currentGain = .4f;
	    break;
	case SECURITY_COMMAND_L_H:
	    currentGain = .4f;
	    break;
	case SECURITY_COMMAND_L_L:
	    currentGain = .4f;
	    break;
	default:
	    break;
	}

	return currentGain;
    }

    @Override
    protected final float applyGainFor(PulseType whichPulse) {
	switch (whichPulse) {
	case HEADER_L:
	case COMMAND1_L:
	case COMMAND0_L:
	   // Each call halves the shared gain again, so two calls in a row leave a quarter of the
	   // starting value.
	   currentGain *= (float) .5;
	    break;
	default:
	    break;
	}

	return currentGain;
    }
    
    @Override
    public void init() {
  	super.init();

  	tones = new ArrayList();
  	
  	// The one matched model gets a header run twice as long, 35200 instead of 17600.
  	if (model.indexOf("HTC One X") != -1) {
  	    appendSignalListCount(tones, PulseType.SECURITY_HEADER_H, 44*800);
  	} else {
  	    appendSignalListCount(tones, PulseType.SECURITY_HEADER_H, 44*400);
  	}
  	appendSignalList(tones, PulseType.SECURITY_S);

  	tones.trimToSize();
     }
    
    @Override
    protected final void fillTone(int freq, int limit, int polarity,
	    double cumulativePhaseInstant, ShortBuffer dest) {
	// This is the phase step per sample at 44100 samples per second, scaled by timeScale; at 1000
	// Hz and timeScale 1 it is about 0.1425 radians, so each half period spans about 22 samples.
	float oneFrameRate = (float) (2.0 * Math.PI * freq * timeScale / 44100.0);
	// Silence is stretched by timeScale and tones by 2 - timeScale, so timeScale 1 gives
	// limit samples for both.
	int n = 0;
	// With timeScale 1.2 and limit 100, silence gets 120 samples and a tone gets 80.
	if (freq == 0) 
	   n = (int) (limit * timeScale);
	else {
		 n = (int) (limit * (2.0f - timeScale));
	}

	// freq 0 yields zeros; dcOffset shifts both levels, highs polarity*(1-dcOffset), lows
	// -polarity*(1+dcOffset).
	for (int i = 0; i < n; i++) {
	    // square wave: sign flips every half period of the phase
	    double valInstant = (((int) (cumulativePhaseInstant / Math.PI)) % 2 > 0) ? (polarity * (-1)
		    * (-1 + dcOffset))
		    : -polarity * (1 + dcOffset);
	    valInstant = (freq == 0) ? 0.0 : valInstant;
	     
	    valInstant *= currentGain;

	    // Clamping keeps the gain-scaled, dcOffset-shifted level within [-1, 1], so the cast after
	    // scaling by Short.MAX_VALUE cannot wrap.
	    if (valInstant > 1.0) {
		valInstant = 1.0;
	    } else if (valInstant < -1.0) {
		valInstant = -1.0;
	    }

	    dest.put((short) (valInstant * Short.MAX_VALUE));
	    // cumulativePhaseInstant is a parameter, so the advanced phase is not handed back; every
	    // call starts at whatever phase the caller passes.
	    cumulativePhaseInstant += oneFrameRate;
	}
    }
    
    @Override
    protected final void fillToneList(int freq, int limit, int polarity,
  	    double cumulativePhaseInstant, ArrayList dest) {
  	// Follows the same sample rule as fillTone, but each clamped value is boxed as a Float and
  	// appended to a list instead of a ShortBuffer.
  	float oneFrameRate = (float) (2.0 * Math.PI * freq * timeScale / 44100.0);
  	int n = 0;
	if (freq == 0) 
	   n = (int) (limit * timeScale);
	else {
		 n = (int) (limit * (2.0f - timeScale));
	}
  	for (int i = 0; i < n; i++) {
  	    // square wave: sign flips every half period of the phase
  	    double valInstant = (((int) (cumulativePhaseInstant / Math.PI)) % 2 > 0) ? (polarity * (-1)
  		    * (-1 + dcOffset))
  		    : -polarity * (1 + dcOffset);
  	    valInstant = (freq == 0) ? 0.0 : valInstant;
  	     
  	    valInstant *= currentGain;
  	    if (valInstant > 1.0) {
  		valInstant = 1.0;
  	    } else if (valInstant < -1.0) {
  		valInstant = -1.0;
  	    }
  	    dest.add(new Float(valInstant));
  	    cumulativePhaseInstant += oneFrameRate;
  	}
    }
    /**
     * Returns the value set by the last computeFrameFields call, or 0 before any frame is written.
     */
    public final int getChecksum() {
        return checksum;
    }

    /**
     * The reply's bits arrive least significant first and checksum is already bit-reversed, so
     * the low 7 bits compare as they are.
     */
    public static int decodeChecksum(int received) {
        return received & 0x7F;
    }
 
    protected final void writeFrame(){
        // Clearing resets the position to 0, so each frame overwrites the previous one and
        // position() afterwards equals this frame's sample count.
        securityBuffer.clear();  //位置clear

        Log.v( "Bingo", " securityArray  ============================================ security_guide_length1 "+guideLength1);
        // The guide section is three SECURITY_HEADER_H pulses separated by inverted gaps taken
        // from the two guide lengths.
        appendSignal(securityBuffer, PulseType.SECURITY_HEADER_H, 4);
        appendInvertedSignal(securityBuffer, PulseType.SECURITY_S, (int)(44*guideLength1));
        appendSignal(securityBuffer, PulseType.SECURITY_HEADER_H, 4);
        appendInvertedSignal(securityBuffer, PulseType.SECURITY_S, (int)(44*guideLength2));
        appendSignal(securityBuffer, PulseType.SECURITY_HEADER_H, 4);
        Log.v( "Bingo", " securityArray OK ============================================");

        // Must run before the bits below, since they read the parity it sets.
        computeFrameFields();

        // Parity goes out most significant bit first, and the six command bits follow in the same
        // order.
        appendCommand(securityBuffer, parity>>3&0x01);
        appendCommand(securityBuffer, parity>>2&0x01);
        appendCommand(securityBuffer, parity>>1&0x01);
        appendCommand(securityBuffer, parity&0x01);

        appendCommand(securityBuffer, command>>5&0x01);
        appendCommand(securityBuffer, command>>4&0x01);
        appendCommand(securityBuffer, command>>3&0x01);
        appendCommand(securityBuffer, command>>2&0x01);
        appendCommand(securityBuffer, command>>1&0x01);
        appendCommand(securityBuffer, command&0x01);

        // A fixed 1 bit follows the command, then a long inverted tail of count 2200.
        appendCommand(securityBuffer, 1);

        appendInvertedSignal(securityBuffer, PulseType.SECURITY_S, 2200);

        Log.v( "Bingo", "securityArray A "+securityBuffer.position());
        // keep an even number of samples in the buffer
        if(securityBuffer.position()%2!=0){
            securityBuffer.put((short)0);
        }
        Log.v( "Bingo", "securityArray B "+securityBuffer.position());
    }

    @Override
    protected final void buildPreamble(int command, int parity) {   //input值: (command>>1&0X01), (command&0X01)
	// flags is assigned, so no bits from earlier frames stay set; command 1 and parity 1 give
	// 0x30.
	flags = (command << 5) + (parity << 4) + (0 << 3) + (0 << 2)
		+ (0 << 1) + (0 << 0);

	writeFrame();
    }
public final void release() {
    	// tones is created only by init, so calling release before init throws
    	// NullPointerException.
    	tones.clear();
    	prepare();
    }

}
