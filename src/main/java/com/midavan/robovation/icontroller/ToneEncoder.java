/*
 * Synthesizes pulse trains as 16-bit samples at 44100 Hz, most pulses a half-sine lobe whose
 * frequency comes from a half-period in milliseconds, so a pulse of d ms spans about 44*d samples.
 * init reads the device build strings, runs the subclass hook prepare(), then renders per-bit
 * templates (header, trailer, one, zero, final-bit and optional low variants) into ShortBuffers
 * and keeps their backing arrays. encodeData and encodeBytes later copy one template per data bit
 * into dataBuffer and hand it to the writer. buildPreamble separately renders a fixed sequence
 * into securityBuffer for playSecurityBuffer. Gain, polarity and some timings depend on the build
 * strings, so init has to run before any encoding call.
 */
package com.midavan.robovation.icontroller;

import android.os.Build;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public abstract class ToneEncoder {

    public static boolean debugMode = false;
    public static int outputMode = 1;
    public int baseDuration = 80;

    /**
     * Multiplier that applyGainFor applies to the low-lobe types; it is static, so the 0.6 that
     * init sets for one device holds for every instance from then on.
     */
    protected static float gainScale = 0.9f;
    /**
     * Added to the sine value before gain and polarity in fillTone and fillToneList, so a nonzero
     * value also lifts the frequency-0 stretches off zero.
     */
    protected static float dcOffset = 0.0f;
    /**
     * Speed factor: fillTone multiplies the phase step by it and the sample count by 2 -
     * timeScale, so 1.1 gives a 10% faster wave over 90% of the samples, while 1.0 changes
     * neither.
     */
    static float timeScale = 1.0f;
    /**
     * Working gain read by fillTone; emitTone and synthesize overwrite it before each tone they
     * render.
     */
    protected float currentGain = 0.6f;

    /*
     * Output sample rate.
     */
    private static final int OUTPUT_RATE_HIGH = 44100;

    /**
     * Receives finished buffers through writeBuffer, called from encodeBytes, the dual branch of
     * encodeData and playSecurityBuffer.
     */
    protected SampleWriter writer = new SampleWriter();

    /**
     * Pulse lengths in milliseconds: templates take duration * 44 samples, 44 being
     * OUTPUT_RATE_HIGH / 1000, and halfPeriodToFrequency turns the same value into the lobe
     * frequency. init reads them only after prepare() returns.
     */
    protected float zeroHighDuration = 0;
    protected float zeroLowDuration = 0;
    protected float oneHighDuration = 0;
    protected float oneLowDuration = 0;
    protected float headerLowDuration = 0;
    protected float headerHighDuration = 0;
    /**
     * Half-periods in milliseconds of the optional trailer lobes written by appendPauses; a value
     * of 0 skips that lobe.
     */
    protected float leadGap = 0;
    protected float tailGap = 0;


    /**
     * Template buffers of 4096 samples each; after init their position() is the template length
     * the encoders copy, and a longer template makes put throw BufferOverflowException.
     */
    protected ShortBuffer headerBuffer;
    protected ShortBuffer trailerBuffer;

    protected ShortBuffer oneHighBuffer;
    protected ShortBuffer zeroHighBuffer;
    protected ShortBuffer finalOneBuffer;
    protected ShortBuffer finalZeroBuffer;
    protected ShortBuffer dataBuffer;
    protected ShortBuffer securityBuffer;
    protected ShortBuffer oneLowBuffer;
    protected ShortBuffer zeroLowBuffer;

    /**
     * Backing arrays of the template buffers, captured at the end of init; only the part up to the
     * matching buffer's position() holds rendered samples.
     */
    protected short[] headerSamples;
    protected short[] trailerSamples;
    protected short[] oneHighSamples;
    protected short[] zeroHighSamples;
    protected short[] securitySamples;
    protected short[] finalOneSamples;
    protected short[] finalZeroSamples;
    protected short[] oneLowSamples;
    protected short[] zeroLowSamples;

    /**
     * Selects the alternating low/high template scheme in encodeData; it must be set before init,
     * which renders the low templates only when it is true.
     */
    protected boolean dualBuffers = false;

    /**
     * Build strings set by init; the methods that call indexOf or equals on them throw
     * NullPointerException if used before init.
     */
    String manufacturer;
    String product;
    String device;
    String model;
    String osRelease;

    /**
     * Mirrors the low 7 bits, moving bit i to bit 6 - i and dropping any higher bits; for example
     * 1 gives 64 and 3 (0000011) gives 96 (1100000).
     */
    public static int reverseBits7(int n) {
        int rv = 0;

        /*
         * Reverse the low 7 bits.
         */
        for (int i = 0; i < 7; i++) {
            // The shift 6 - 2i is non-negative for i up to 3, which move left; bits 4 to 6 move
            // right by its absolute value.
            if ((7 - (i * 2) - 1) >= 0) {
                rv |= (int) ((n & (int) Math.pow(2, i))) << (7 - (i * 2) - 1);
            } else {
                rv |= (int) ((n & (int) Math.pow(2, i))) >> Math.abs(7 - (i * 2) - 1);
            }
        }
        return rv;
    }

    /**
     * Order matters here: build strings first, since tuning and polarity read them; prepare()
     * next, before any duration is read; then each template is rendered once and its array
     * captured, so later duration changes take effect only through another init.
     */
    public void init() {

        /*
         * Set the build strings.
         */
        manufacturer = Build.MANUFACTURER;
        product = Build.PRODUCT;
        device = Build.DEVICE;
        model = Build.MODEL;
        osRelease = Build.VERSION.RELEASE.toString();

        /*
         * Gain and base duration tuning.
         */
        if (this.device.equals("GT-I9100") == true) {
            gainScale = 0.6f;
        }
        if (this.model.indexOf("HTC One X") != -1) {
            baseDuration = 40;
        }

        // Fresh buffers on each call, so templates never accumulate across repeated init calls;
        // the preamble buffer gets 6144 samples.
        headerBuffer = ShortBuffer.allocate(4096);
        trailerBuffer = ShortBuffer.allocate(4096);
        oneHighBuffer = ShortBuffer.allocate(4096);
        zeroHighBuffer = ShortBuffer.allocate(4096);
        securityBuffer = ShortBuffer.allocate(6144);
        finalOneBuffer = ShortBuffer.allocate(4096);
        finalZeroBuffer = ShortBuffer.allocate(4096);

        if (dualBuffers == true) {
            oneLowBuffer = ShortBuffer.allocate(4096);
            zeroLowBuffer = ShortBuffer.allocate(4096);
        }

        this.prepare();

        /*
         * Required header signal
         */
        this.appendInvertedSignal(this.headerBuffer, PulseType.HEADER_L_PR, (int) (this.headerHighDuration * 44.0f));
        // The header is a negative lobe, then a positive lobe at the same frequency, then an
        // optional negative HEADER_L lobe; headerHighDuration 2 gives 250 Hz and 88 samples per
        // lobe, and 0 writes no samples for the first two.
        if (this.headerHighDuration > 0) this.appendSignal(this.headerBuffer, PulseType.HEADER_H, (int) (this.headerHighDuration * 44.0f));
        if (this.headerLowDuration > 0) this.appendInvertedSignal(this.headerBuffer, PulseType.HEADER_L, (int) (this.headerLowDuration * 44.0f));

        /*
         * Devices and releases that need the trailer pauses.
         */
        if (this.device.equals("GT-I9000") || this.device.equals("p990") || this.model.indexOf("HTC Sensation XL") != -1 || this.model.indexOf("GT-P3100") != -1 || this.osRelease.startsWith("4.0.3") || this.osRelease.startsWith("4.0.4")) {
            // Only the listed devices and releases get trailer content; elsewhere trailerBuffer
            // stays empty and the encoders copy zero samples from it.
            this.appendPauses();
        }

        this.appendZeroBits();
        this.appendOneBits();

        // array() on an allocated ShortBuffer returns its backing array, so the length to copy
        // must still come from each buffer's position().
        this.headerSamples = headerBuffer.array();
        this.trailerSamples = trailerBuffer.array();
        this.oneHighSamples = oneHighBuffer.array();
        this.zeroHighSamples = zeroHighBuffer.array();
        this.securitySamples = securityBuffer.array();
        this.finalOneSamples = finalOneBuffer.array();
        this.finalZeroSamples = finalZeroBuffer.array();

        if (dualBuffers == true) {
            this.oneLowSamples = oneLowBuffer.array();
            this.zeroLowSamples = zeroLowBuffer.array();
        }
    }

    /**
     * Writes what buildPreamble rendered; before that call securityBuffer is freshly allocated
     * with nothing written.
     */
    public final void playSecurityBuffer() {
        writer.writeBuffer(securityBuffer);
    }


    /**
     * Frequency comes from getFrequencyFor; the gain is reset to 1, then passed through
     * scaleGainFor and applyGainFor in that order, because the second reads the first's result
     * from currentGain.
     */
    private void emitTone(ShortBuffer out, int samples, double ph, PulseType pt) {

        /*
         * Convert our sine wave to samples.
         */
        int frequency = this.getFrequencyFor(pt);

        this.currentGain = 1.0f;
        this.currentGain = this.scaleGainFor(pt);
        this.currentGain = this.applyGainFor(pt);

        fillTone(frequency, samples, outputPolarity(), ph, out);
    }

    /**
     * Raw tone at full gain with no per-type scaling. Here frequency is in Hz and samples is the
     * sample count.
     */
    private void synthesize(ShortBuffer out, int frequency, int samples, double ph) {
        // Unlike emitTone, no per-type ratio or device override applies, so these tones play at
        // full gain.
        this.currentGain = 1.0f;
        fillTone(frequency, samples, outputPolarity(), ph, out);
    }

    private void emitToneToList(ArrayList tmp, int samples, double ph, PulseType pt) {
        int frequency = this.getFrequencyFor(pt);

        this.currentGain = 1.0f;
        this.currentGain = this.scaleGainFor(pt);
        this.currentGain = this.applyGainFor(pt);
        fillToneList(frequency, samples, outputPolarity(), ph, tmp);
    }

    /**
     * Writes header, one template per bit (bits 7 to 0 of each int), trailer. A negative sz means
     * all data.length * 8 bits, 0 means no limit. With append set, bit sz - 1 uses the final
     * template, which lacks the low lobe; data {0xA0} with sz 3 sends one, zero, then final-one.
     */
    private void encodeBytes(int[] data, int sz, boolean append) {
        if (this.dataBuffer == null) {
            // Allocated once with 22050 samples and reused; a longer message makes put throw
            // BufferOverflowException.
            this.dataBuffer = ShortBuffer.allocate(22050);
        }
        if (sz < 0) {
            sz = (data.length * 8);
        }

        int bits = 0;
        boolean done = false;
        ((Buffer) this.dataBuffer).clear();
        // Copies only the rendered part of each template, up to its buffer's position().
        this.dataBuffer.put(this.headerSamples, 0, headerBuffer.position());
        for (int i = 0; i < data.length; i++) {
            for (int j = 7; j >= 0; j--) {
                boolean tv = (data[i] >> j & 1) > 0;
                if (tv == true) {
                    if ((append == true) && (sz > 0) && (bits == sz - 1)) {
                        this.dataBuffer.put(this.finalOneSamples, 0, finalOneBuffer.position());
                    } else {
                        this.dataBuffer.put(this.oneHighSamples, 0, oneHighBuffer.position());
                    }
                } else {
                    if ((append == true) && (sz > 0) && (bits == sz - 1)) {
                        this.dataBuffer.put(this.finalZeroSamples, 0, finalZeroBuffer.position());
                    } else {
                        this.dataBuffer.put(this.zeroHighSamples, 0, zeroHighBuffer.position());
                    }
                }

                if (sz > 0) {
                    if (++bits == sz) {
                        done = true;
                        break;
                    }
                }
            }
            if (done == true) break;
        }

        this.dataBuffer.put(this.trailerSamples, 0, trailerBuffer.position());

        // Adds one zero sample when needed, so the written count is always even.
        if (((this.dataBuffer.position() & 1) % 2) != 0) {
            this.dataBuffer.put((short) 0);
        }

        writer.writeBuffer(this.dataBuffer);
    }

    /*
     * Signal polarity for the current device.
     */
    private int outputPolarity() {
        // Default -1: fillTone negates the sine and multiplies by this, so phase 0 gives a
        // positive lobe, and +1 flips every pulse.
        int rv = -1;

        // +1 needs a manufacturer match while the product avoids three listed names and the model
        // avoids three others; a second manufacturer with three listed models also gets +1.
        if (((this.manufacturer.indexOf("HTC") != -1) && (this.product.indexOf("htc_vision") == -1) && (this.product.indexOf("htc_bliss") == -1) && (this.product.indexOf("htc_shooteru") == -1)) && ((this.model.indexOf("HTC EVO 3D") == -1) && (this.model.indexOf("HTC Aria") == -1) && (this.model.indexOf("HTC Sensation XL") == -1))) {
            rv = 1;
        }
        if (this.manufacturer.indexOf("Sony") != -1) {
            if (this.model.indexOf("X10i") != -1 || this.model.indexOf("E15i") != -1 || this.model.indexOf("E16i") != -1) {
                rv = 1;
            }
        }
        return rv;
    }

    protected abstract void prepare();

    /**
     * Renders into securityBuffer without writing: alternating 44-sample high and 88-sample low
     * pulses, a symbol each for first and second, four zero symbols, a one symbol, then 440
     * samples of SECURITY_S.
     */
    protected void buildPreamble(int first, int second) {
        ((Buffer) this.securityBuffer).clear();

        // One model gets an extra leading low pulse, so its sequence starts low.
        if (this.model.indexOf("HTC One X") != -1) {
            this.appendInvertedSignal(this.securityBuffer, PulseType.SECURITY_HEADER_L_L, 88);
        }

        this.appendSignal(this.securityBuffer, PulseType.SECURITY_HEADER_H, 44);
        this.appendInvertedSignal(this.securityBuffer, PulseType.SECURITY_HEADER_L_L, 88);
        this.appendSignal(this.securityBuffer, PulseType.SECURITY_HEADER_H, 44);
        this.appendInvertedSignal(this.securityBuffer, PulseType.SECURITY_HEADER_L_L, 88);
        this.appendSignal(this.securityBuffer, PulseType.SECURITY_HEADER_H, 44);

        // Any value above 0 is a one symbol; 0 and negatives are zero symbols.
        this.appendCommand(securityBuffer, first);
        this.appendCommand(securityBuffer, second);

        this.appendCommand(securityBuffer, 0);
        this.appendCommand(securityBuffer, 0);
        this.appendCommand(securityBuffer, 0);
        this.appendCommand(securityBuffer, 0);

        this.appendCommand(securityBuffer, 1);
        // SECURITY_S has no case in getFrequencyFor, so its frequency is 0 and fillTone holds
        // sin(0): 440 * timeScale samples at the dcOffset level, silence when dcOffset is 0.
        this.appendSignal(this.securityBuffer, PulseType.SECURITY_S, 440);

        if (((this.securityBuffer.position() & 1) % 2) != 0) {
            this.securityBuffer.put((short) 0);
        }
    }

    /**
     * Here frequency is in Hz. For example, 500 Hz over 44 samples is about half a cycle, one
     * lobe. With frequency 0 the phase never moves, so the output holds at sin(ph), which is
     * about 0 for ph of 0 or pi. Values are clamped to [-1, 1] before scaling by 32767. For example, gain
     * 0.6, polarity -1 and sin 1 give 19660.
     */
    protected void fillTone(int frequency, int limit, int polarity, double ph, ShortBuffer out) {
        // Phase advance per sample; at 1000 Hz it is about 0.1425 rad, so 22 samples cover about
        // half a cycle.
        float step = (float) ((Math.PI * 2.0) * frequency * timeScale / OUTPUT_RATE_HIGH);
        // The count shrinks as the step grows, keeping duration in step with timeScale; frequency
        // 0 instead scales by timeScale itself.
        int count = (int) (limit * (2.0f - timeScale));
        if (frequency == 0) {
            count = (int) (limit * timeScale);
        }
        for (int i = 0; i < count; i++) {
            double scaled = 0;
            double value = -(Math.sin(ph) + dcOffset) * polarity * this.currentGain;
            if (value > 1.0) {
                value = 1.0;
            } else if (value < -1.0) {
                value = -1.0;
            }
            // Clamping first keeps the product within the short range, so the cast cannot wrap.
            scaled = (value * Short.MAX_VALUE);
            int sample = (int) scaled;
            out.put((short) sample);
            ph += step;
        }
    }

    /**
     * Same waveform as fillTone, but appends the clamped values in -1 to 1 as Float objects
     * instead of scaled shorts.
     */
    protected void fillToneList(int frequency, int limit, int polarity, double ph, ArrayList tmp) {
        float step = (float) ((Math.PI * 2.0) * frequency * timeScale / OUTPUT_RATE_HIGH);
        int count = (int) (limit * (2.0f - timeScale));
        if (frequency == 0) {
            count = (int) (limit * timeScale);
        }
        for (int i = 0; i < count; i++) {
            double value = -(Math.sin(ph) + dcOffset) * polarity * this.currentGain;
            if (value > 1.0) {
                value = 1.0;
            } else if (value < -1.0) {
                value = -1.0;
            }
            tmp.add((new Float(value)));
            ph += step;
        }
    }

    protected abstract void encode(ControlState data);

    /**
     * A 22-sample negative lobe at 1000 Hz for a one or an 8-sample one at 2500 Hz for a zero,
     * then a 4-sample positive lobe at 5000 Hz; each length is close to half a cycle of its
     * frequency.
     */
    protected void appendCommand(ShortBuffer ot, int v) {
        if (v > 0) {
            this.appendInvertedSignal(ot, PulseType.SECURITY_COMMAND_L_H, 22);
        } else {
            this.appendInvertedSignal(ot, PulseType.SECURITY_COMMAND_L_L, 8);
        }

        this.appendSignal(ot, PulseType.SECURITY_HEADER_S, 4);
    }

    /**
     * Starts at phase 0, a positive lobe with polarity -1, and skips the per-type gain.
     */
    protected final void appendTone(ShortBuffer ot, int frequency, int n) {
        this.synthesize(ot, frequency, n, 0);
    }

    protected final void appendSignal(ShortBuffer ot, PulseType p, int sz) {
        this.emitTone(ot, sz, 0, p);
    }

    /**
     * Fixed 17600 samples, 400 ms at 44 samples per ms, starting at phase pi.
     */
    protected final void appendSignalList(ArrayList tmp, PulseType p) {
        this.emitToneToList(tmp, 17600, Math.PI, p);
    }

    protected final void appendSignalListCount(ArrayList tmp, PulseType p, int cnt) {
        this.emitToneToList(tmp, cnt, 0, p);
    }

    /**
     * In dual mode, bits at odd j (7, 5, 3, 1) use the low templates and even j the high ones,
     * with no final-bit variant; sz above 0 caps the bit count, any other value sends every bit.
     * Otherwise encodeBytes does the work.
     */
    protected final void encodeData(int[] data, int sz) {
        boolean done = false;

        if (this.dualBuffers == true) {
            if (this.dataBuffer == null) {
                this.dataBuffer = ShortBuffer.allocate(22050);
            }
            ((Buffer) this.dataBuffer).clear();
            this.dataBuffer.put(this.headerSamples, 0, headerBuffer.position());

            int bits = 0;

            for (int i = 0; i < data.length; i++) {
                for (int j = 7; j >= 0; j--) {
                    boolean tv = (data[i] >> j & 1) > 0;
                    if (tv == true) {
                        // For example 0xC0 (11000000) sends oneLow, oneHigh, then zeroLow and
                        // zeroHigh alternating for the six zeros.
                        if ((j % 2) > 0) {
                            this.dataBuffer.put(this.oneLowSamples, 0, oneLowBuffer.position());
                        } else {
                            this.dataBuffer.put(this.oneHighSamples, 0, oneHighBuffer.position());
                        }
                    } else {
                        if ((j % 2) > 0) {
                            this.dataBuffer.put(this.zeroLowSamples, 0, zeroLowBuffer.position());
                        } else {
                            this.dataBuffer.put(this.zeroHighSamples, 0, zeroHighBuffer.position());
                        }
                    }
                    if (sz > 0) {
                        if (++bits == sz) {
                            done = true;
                            break;
                        }
                    }
                }
                if (done == true) break;
            }

            this.dataBuffer.put(this.trailerSamples, 0, trailerBuffer.position());

            if (((this.dataBuffer.position() & 1) % 2) != 0) {
                this.dataBuffer.put((short) 0);
            }

            writer.writeBuffer(this.dataBuffer);
        } else {
            /*
             * The HTC One X does not use the final-bit samples.
             */
            if (this.model.indexOf("HTC One X") != -1) {
                this.encodeBytes(data, sz, false);
            } else {
                this.encodeBytes(data, sz, true);
            }
        }
    }

    /**
     * Starts from currentGain, which emitTone sets to 1. The longer lobe of a one or zero is
     * scaled by shorter over longer, high lobes floored at 0.6: high 1 ms with low 0.8 ms gives
     * COMMAND1_H 0.8, with low 0.5 ms it gives 0.6.
     */
    protected float scaleGainFor(PulseType tn) {
        float rv = this.currentGain;
        switch (tn) {
            case COMMAND1_H:
                if (this.oneHighDuration > this.oneLowDuration) {
                    rv = this.oneLowDuration / this.oneHighDuration;
                    if (rv < 0.6f) {
                        rv = 0.6f;
                    }
                }
                break;
            case COMMAND1_L:
                if (this.oneLowDuration > this.oneHighDuration) {
                    rv = this.oneHighDuration / this.oneLowDuration;
                } else if (this.oneLowDuration == 0) {
                    if (this.oneHighDuration > this.zeroHighDuration) {
                        rv = this.zeroHighDuration / this.oneHighDuration;
                    } else {
                        rv = this.oneHighDuration / this.zeroHighDuration;
                    }
                }
                break;
            case COMMAND0_H:
                if (this.zeroHighDuration > this.zeroLowDuration) {
                    rv = this.zeroLowDuration / this.zeroHighDuration;
                    if (rv < 0.6f) {
                        rv = 0.6f;
                    }
                }
                break;
            case COMMAND0_L:
                if (this.zeroLowDuration > this.zeroHighDuration) {
                    rv = this.zeroHighDuration / this.zeroLowDuration;
                } else if (this.zeroLowDuration == 0) {
                    if (this.oneHighDuration > this.zeroHighDuration) {
                        rv = this.zeroHighDuration / this.oneHighDuration;
                    } else {
                        rv = this.oneHighDuration / this.zeroHighDuration;
                    }
                }
                break;
        }

        // This override replaces every type's result, the ratios above included, before
        // applyGainFor runs.
        if (this.model.indexOf("GT-P3100") != -1 || this.model.indexOf("GT-I9300") != -1) {
            rv = 0.5f;
        }

        this.currentGain = rv;
        return rv;
    }

    /**
     * Fills trailerBuffer with an optional positive leadGap lobe, an optional negative tailGap
     * lobe, then a 1760-sample tail, 40 ms. OUTPUT_RATE_HIGH / 1000 is integer division giving 44,
     * the same factor as the 44.0f used elsewhere.
     */
    protected void appendPauses() {
        if (this.leadGap > 0) {
            this.appendTone(this.trailerBuffer, halfPeriodToFrequency(this.leadGap), (int) (this.leadGap * (OUTPUT_RATE_HIGH / 1000)));
        }
        if (this.tailGap > 0) {
            this.appendInvertedTone(this.trailerBuffer, halfPeriodToFrequency(this.tailGap), (int) (this.tailGap * (OUTPUT_RATE_HIGH / 1000)));
        }

        // One model gets a MUTE_L lobe at 12 Hz and gain 0.2; others get a frequency-0 tone, which
        // from phase pi with dcOffset 0 gives 1760 * timeScale near-zero samples.
        if (this.model.indexOf("HTC One X") != -1) {
            this.appendInvertedSignal(this.trailerBuffer, PulseType.MUTE_L, (1760));
        } else {
            this.appendInvertedTone(this.trailerBuffer, 0, (1760));
        }
    }

    /**
     * Frequency in Hz whose half cycle lasts f ms: 0.5 gives 1000, 0.2 gives 2500, 40 gives 12
     * after truncation. An f of 0 gives float Infinity, which the cast turns into
     * Integer.MAX_VALUE.
     */
    protected static int halfPeriodToFrequency(float f) {
        return (int) (1000.0f / (2.0f * f));
    }

    /**
     * Types with no case, such as SECURITY_S, keep frequency 0 and render as a flat level.
     */
    protected int getFrequencyFor(PulseType tn) {
        int frequency = 0;
        switch (tn) {
            case HEADER_L:
                frequency = halfPeriodToFrequency(this.headerLowDuration);
                break;
            case COMMAND1_L:
                // With a low duration of 0, as in the dual scheme, the low lobe takes the high
                // lobe's frequency and becomes its mirror.
                if (this.oneLowDuration == 0) {
                    frequency = halfPeriodToFrequency(this.oneHighDuration);
                } else {
                    frequency = halfPeriodToFrequency(this.oneLowDuration);
                }
                break;
            case COMMAND0_L:
                if (this.zeroLowDuration == 0) {
                    frequency = halfPeriodToFrequency(this.zeroHighDuration);
                } else {
                    frequency = halfPeriodToFrequency(this.zeroLowDuration);
                }
                break;
            case COMMAND0_H:
                frequency = halfPeriodToFrequency(this.zeroHighDuration);
                break;
            case COMMAND1_H:
                frequency = halfPeriodToFrequency(this.oneHighDuration);
                break;
            case HEADER_H:
                frequency = halfPeriodToFrequency(this.headerHighDuration);
                break;
            // The lead-in header lobe uses the high duration, so it matches the HEADER_H lobe that
            // follows.
            case HEADER_L_PR:
                frequency = halfPeriodToFrequency(this.headerHighDuration);
                break;
            case MUTE_L:
                frequency = halfPeriodToFrequency(40);
                break;
            case SECURITY_COMMAND_L_H:
                frequency = halfPeriodToFrequency(0.5f);
                break;
            case SECURITY_COMMAND_L_L:
                frequency = halfPeriodToFrequency(0.2f);
                break;
            case SECURITY_HEADER_S:
                frequency = 5000;
                break;
            case SECURITY_HEADER_H:
                frequency = 500;
                break;
            // One model gets 250 Hz, and its 88 samples are half a cycle; others get 2 Hz, where
            // 88 samples move the phase only about 0.025 rad, so the output stays near zero.
            case SECURITY_HEADER_L_L:
                if (this.model.indexOf("HTC One X") != -1) {
                    frequency = halfPeriodToFrequency(2.0f);
                } else {
                    frequency = 2;
                }
                break;
        }
        return frequency;
    }

    /**
     * Starts at phase pi, so the lobe has the opposite sign to appendTone's.
     */
    protected final void appendInvertedTone(ShortBuffer ot, int frequency, int n) {
        this.synthesize(ot, frequency, n, Math.PI);
    }

    protected final void appendInvertedSignal(ShortBuffer ot, PulseType p, int sz) {
        this.emitTone(ot, sz, Math.PI, p);
    }

    /**
     * Second stage, applied to scaleGainFor's result: header and command low lobes are multiplied
     * by gainScale, so 1 becomes 0.9 by default, while MUTE_L and some security types on listed
     * models get fixed gains.
     */
    protected float applyGainFor(PulseType tn) {
        float rv = this.currentGain;
        switch (tn) {
            case HEADER_L:
                rv *= gainScale;
                break;
            case COMMAND1_L:
                rv *= gainScale;
                break;
            case COMMAND0_L:
                rv *= gainScale;
                break;
            case MUTE_L:
                rv = 0.2f;
                break;
            case SECURITY_HEADER_L_L:
                if (this.model.indexOf("HTC One X") != -1) {
                    rv = 0.3f;
                }
                break;
            case SECURITY_COMMAND_L_H:
                if (this.model.indexOf("GT-P3100") != -1 || this.model.indexOf("GT-I9300") != -1 || this.model.indexOf("HTC One X") != -1) {
                    rv = 0.5f;
                }
                break;
            case SECURITY_COMMAND_L_L:
                if (this.model.indexOf("GT-P3100") != -1 || this.model.indexOf("GT-I9300") != -1 || this.model.indexOf("HTC One X") != -1) {
                    rv = 0.5f;
                }
                break;
        }
        this.currentGain = rv;
        return rv;
    }

    /**
     * The one template is a positive high lobe followed by a negative low lobe; the final-one
     * template gets only the high lobe.
     */
    protected void appendOneBits() {
        if (this.oneHighDuration > 0) {
            this.appendSignal(this.oneHighBuffer, PulseType.COMMAND1_H, (int) (this.oneHighDuration * 44.0f));
            if (this.dualBuffers == false) this.appendSignal(this.finalOneBuffer, PulseType.COMMAND1_H, (int) (this.oneHighDuration * 44.0f));
        }
        // Reallocated here although init already allocated it, so this fresh buffer alone holds
        // the rendered lobe; init captures its array afterwards.
        if (this.dualBuffers == true) {
            this.oneLowBuffer = ShortBuffer.allocate(4096);
            this.appendInvertedSignal(this.oneLowBuffer, PulseType.COMMAND1_L, (int) (this.oneHighDuration * 44.0f));
        }
        if (this.oneLowDuration > 0) {
            this.appendInvertedSignal(this.oneHighBuffer, PulseType.COMMAND1_L, (int) (this.oneLowDuration * 44.0f));
        }
    }

    /**
     * Mirror of appendOneBits for the zero template and its final-bit and dual-mode variants.
     */
    protected void appendZeroBits() {
        if (this.zeroHighDuration > 0) {
            this.appendSignal(this.zeroHighBuffer, PulseType.COMMAND0_H, (int) (this.zeroHighDuration * 44.0f));
            if (this.dualBuffers == false) this.appendSignal(this.finalZeroBuffer, PulseType.COMMAND0_H, (int) (this.zeroHighDuration * 44.0f));
        }

        if (this.dualBuffers == true) {
            this.zeroLowBuffer = ShortBuffer.allocate(4096);
            this.appendInvertedSignal(this.zeroLowBuffer, PulseType.COMMAND0_L, (int) (this.zeroHighDuration * 44.0f));
        }

        if (this.zeroLowDuration > 0) {
            this.appendInvertedSignal(this.zeroHighBuffer, PulseType.COMMAND0_L, (int) (this.zeroLowDuration * 44.0f));
        }
    }
}
