/*
 * Extends ControlThread with a handshake before streaming. bootup starts a RecorderMonitor thread
 * and waits for bootupReady. It then plays the security buffer up to five times, one second apart,
 * until bootupOk turns true, and afterwards sends a burst of payload frames. detectRecording reads
 * microphone buffers and turns the spacing between pulses into a 7-bit word. It succeeds when that
 * word's decoded checksum equals the encoder's checksum. run tunes the detection parameters by
 * model string, calls bootup, and streams frames only if bootupOk was set.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioRecord;
import android.util.Log;

public class RfTonePlayer extends ControlThread 
{
	public RfTonePlayer(ToneEncoder encoder, ControlState state) 
	{
		super(encoder, state);
	}

	/**
	 * A pulse must stay past the threshold for more than this many samples to count. run raises it
	 * to 15 or 35 for some model strings.
	 */
	protected int minWidth = 5;
	protected int pickCount = 0;
	protected int gapCount = 0;
	
	int[] resultBuffer = new int[9];
	int bitBuffer[] = new int[7];	
	
	protected int		bitIndex					= 0;
	/**
	 * 4410 * 10 = 44100 samples requested per recorder read; samples is sized to match.
	 */
	protected int sampleCount = 4410 * 10;
	
	AudioRecord recorder;
	int bootAttempts = 0;
	
	short[] samples = new short[sampleCount];
	
	/**
	 * Fraction of a buffer's peak, or of its trough for negative pulses, that a sample must pass
	 * to lie inside a pulse. run lowers it to 0.2 for some models.
	 */
	private float threshold = 0.6f; 
	
	/**
	 * While false, run's loop repeats payload through encodeData instead of encoding state.
	 */
	boolean useState = false;
	
	public void bootup()
	{
		Log.v("Bingo" , "+++++++++++++ bootup " + this);
		
		// A new handshake: the link counts only once this one's reply matches.
		state.linked = false;
		
        workerThread = new Thread(new RecorderMonitor(this));
        workerThread.start();
        
        // Polls every 100 ms. An interrupt is only printed, so the wait continues until
        // bootupReady is true.
        while (!bootupReady)
        {
        	try 
        	{
				Thread.sleep(100);
			} 
        	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
        }
		
		((ToneFrameBase) encoder).release();
		
		// The loop ends early when running clears. Each pass plays the buffer, waits 1 s, then
		// checks bootupOk. A matching model string forces bootupOk true and ends the loop without
		// a confirmed reply.
		for(int i = 0; i < 5 && running; i++)
		{
			Log.v("Bingo" , "+bootup  writeSecurity");
			Log.v("Bingo" , "bootup " + i +" / "+System.currentTimeMillis() );
			encoder.playSecurityBuffer();
			
			bootAttempts++;
			
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			if(bootupOk)
			{
				Log.v("Bingo", "recording ok~~~~~~~~~~~~~~~~~~");
				break;
			}
			
			if (encoder.model.indexOf("Nexus 7") != -1) 
			{
				bootupOk = true;
				allowBootRetry = false;
				
				break;
			}
			else 
			{
				Log.v("Bingo" , "recording fail~~~~~~~~~~~~~~~~~~sleep 100");
			}
		}
		
		// Skipped when the OS release starts with 4.0.4. Otherwise payload is sent 25 times, plus
		// 200 more for three model strings, 225 in all.
		if (!encoder.osRelease.startsWith("4.0.4"))
		{
			for (int i = 0; i < 25; i++) 
			{
				encoder.encodeData(payload, 1);
			}
			
				
			if (encoder.model.indexOf("GT-P3100") != -1 || encoder.model.indexOf("GT-I9300") != -1 || encoder.model.indexOf("HTC One X") != -1 )
			{
				for (int i = 0; i < 200; i++) 
				{
					encoder.encodeData(payload, 1);
				}
			}
		}
	}
	
	// Reads recorded buffers, turns the gaps between pulses into bits and compares the result with the expected checksum
	protected final boolean detectRecording()
	{
		int pickOutIndex = 0;
		int lastValidPickOutIndex = 0;	
		int pickOutIndex_ = 0;
		int lastValidPickOutIndex_ = 0;	
		
		int fin = 0;
		int fin_ = 0;
		
		int bi = 0;
		int bi_ = 0;
		
		int deltaPick_ = 0;
		int deltaPickOut_ = 0;
		int deltaPickOut = 0;
		int deltaPick = 0;
		
		int bufferCount = 0;		
		int lastBufferCount = 0;
		int bufferNum = 0;
		
		Log.v("Bingo", "getRecording.....................................................................");

		// Stops when read returns 0 or a negative error, or when running clears. Bit state (fin,
		// bi, last pulse end) persists across reads, so a word may span buffers.
		while((bufferCount = recorder.read(samples, 0, sampleCount)) > 0 && running)
		{
			bufferNum++;
			
			Log.v("Bingo", "recording.... readCount " + bufferCount);
		
			// Both extremes start at 0, so an all-positive buffer leaves bufferMin 0 and skips the
			// negative pass.
			int bufferMax =  0;
			int bufferMin =  0;
			
			for (int i = 0; i < bufferCount; i ++) 
			{
				if (samples[i] > bufferMax) 
				{
					bufferMax =  samples[i];
				}
				else if (samples[i] < bufferMin)
				{
					bufferMin = samples[i];
				}
			}
			
			Log.v("Bingo", "deltapick_widthrecording.... buffer max " + bufferMax);
			
			if (bufferMax>5000)
			{
			 
				// Example: a peak of 20000 gives pickIn 12000.
				int pickIn = (int)(bufferMax * threshold );  // threshold relative to the buffer's peak
				int pickInIndex = 0;
				
				for (int i = 0; i < bufferCount; i ++)  //正脈期
				{
					if (samples[i] > pickIn) 
					{
						// Index 0 has no predecessor, so a pulse already high at the start keeps
						// pickInIndex from its previous value.
						if (i > 0) 
						{
							if(samples[i - 1] <= pickIn) 
							{
								pickInIndex = i;
								Log.v("Bingo", " pickInIndex " + i);
							}
						}
					} 
					else 
					{
						if (i > 0) 
						{
							if (samples[i - 1] > pickIn) 
							{
								pickOutIndex = i;
								
								Log.v("Bingo", " pickOutIndex " + i);
								
								// deltaPick is the pulse width. deltaPickOut is the distance from
								// the previous accepted pulse end to this one.
								deltaPick = pickOutIndex - pickInIndex;
								deltaPickOut = pickOutIndex-lastValidPickOutIndex;
								
								Log.v("Bingo", " -b- tttttdeltaPick " + deltaPick + "///deltapick_width" + deltaPickOut + "///i" + i + "///buffer[]" + samples[i]);
								
								if (deltaPick > minWidth) 
								{
									Log.v("Bingo", " -b- deltaPick " + deltaPick);
									Log.v("Bingo", " -b- deltaPickOut " + deltaPickOut);
									
									// Zero means no pulse accepted yet. The first pulse only sets
									// the reference point and yields no bit.
									if (lastValidPickOutIndex == 0) 
									{
										lastValidPickOutIndex = pickOutIndex;
										Log.v("Bingo", " -b- first pick");
									}  
									else 
									{
										// A negative distance means the previous pulse ended in
										// the earlier buffer. Example: an end at 43000 in a
										// 44100-sample buffer and a new end at 1500 gives 44100 -
										// 43000 + 1500 = 2600.
										if (deltaPickOut < 0) 
										{
											deltaPickOut = lastBufferCount-lastValidPickOutIndex+pickOutIndex;
											Log.v("Bingo", " -b- lastBufferCount " + lastBufferCount+" pickOutIndex " + pickOutIndex
													              +" lastValidPickOutIndex "+lastValidPickOutIndex);
											Log.v("Bingo", " -b- deltaPickOut rewind " + (lastBufferCount-lastValidPickOutIndex+pickOutIndex));
										}
									
										// Gaps of 1001–2099 samples give a 0 bit and gaps of
										// 2100–3099 give a 1 bit, filled from bit 0 upward. Any
										// other gap clears the partial word, so the seven bits
										// must arrive consecutively.
										if ((deltaPickOut > 1000) && (deltaPickOut < 2100) )
										{
											
											Log.v("Bingo", " -b1- deltaPickOut " + pickOutIndex +"-----"+lastValidPickOutIndex+"---//---"+bufferNum);								
											fin = fin | (0 << bi) ;
											Log.v("Bingo", " -b- 0" );
											bi++;
										} 
										else if ((deltaPickOut >= 2100) && (deltaPickOut < 3100) )
										{
											Log.v("Bingo", " -b1- deltaPickOut " + pickOutIndex +"-----"+lastValidPickOutIndex+"---//---"+bufferNum);	
											fin = fin | (1 << bi) ;
											Log.v("Bingo", " -b- 1" );
											bi++;
										}
										else
										{
											bi = 0;
											fin = 0;
										}
										
										lastValidPickOutIndex = pickOutIndex;
									
										// This break leaves only the sample loop. The check after
										// both passes ends the read loop.
										if (bi >= 7) 
										{
											break;
										}
									}									
								}								
							}
						}
					}
				}
			}
			
			// Mirrors the positive pass with signs reversed and its own state in fin_ and bi_, so
			// either polarity can supply the word. Example: a trough of -20000 gives pickIn
			// -12000.
			if (bufferMin < -5000) 		//負脈期
			{
				 
				int pickIn = (int)(bufferMin * threshold );
				int pickInIndex_ = 0;
				
				for (int i = 0; i < bufferCount; i ++) 
				{
					if (samples[i] < pickIn)
					{
						if (i > 0) 
						{
							if(samples[i - 1] >= pickIn) 
							{
								pickInIndex_ = i;
								Log.v("Bingo", " pickInIndex_ " + i);
							}
						}
					} 
					else 
					{
						if (i > 0) 
						{
							if (samples[i - 1] < pickIn) 
							{
								pickOutIndex_ = i;
								
								Log.v("Bingo", " pickOutIndex_ " + i);
								
								deltaPick_ = pickOutIndex_-pickInIndex_;								
								deltaPickOut_ = pickOutIndex_-lastValidPickOutIndex_;
								
								Log.v("Bingo", " -b- tttttdeltaPick_ " + deltaPick_+"///"+bi_);
								
								if (deltaPick_>minWidth)
								{
									Log.v("Bingo", " -b- deltaPick_ " + deltaPick_);
									Log.v("Bingo", " -b- deltaPickOut_ " + deltaPickOut_);
									
									if (lastValidPickOutIndex_==0) 
									{
										lastValidPickOutIndex_=pickOutIndex_;
										Log.v("Bingo", " -b- first pick");
									}  
									else 
									{
										if (deltaPickOut_ < 0) 
										{
											deltaPickOut_=lastBufferCount-lastValidPickOutIndex_+pickOutIndex_;
											Log.v("Bingo", " -b- lastBufferCount_ " + lastBufferCount+" pickOutIndex_ " + pickOutIndex_
									              +" lastValidPickOutIndex_ "+lastValidPickOutIndex_);
											Log.v("Bingo", " -b- deltaPickOut rewind " + (lastBufferCount-lastValidPickOutIndex_+pickOutIndex_));
										}
										
										if ((deltaPickOut_>1000)&&(deltaPickOut_<2100) ) 
										{
											Log.v("Bingo"," -b1- deltaPickOut_ "+pickOutIndex_+"-----"+lastValidPickOutIndex_);
											fin_ = fin_ | (0 << bi_) ;
											Log.v("Bingo", " -b- 0" );
											bi_++;
										} 
										else if ( (deltaPickOut_>=2100) && (deltaPickOut_<3100) )
										{
											Log.v("Bingo"," -b1- deltaPickOut_ "+pickOutIndex_+"-----"+lastValidPickOutIndex_);
											fin_ = fin_ | (1 << bi_) ;
											Log.v("Bingo", " -b- 1" );
											bi_++;
										}
										else
										{
											bi_ = 0;
											fin_=0;
										}
										
										lastValidPickOutIndex_ = pickOutIndex_;

										if (bi_ >= 7)
										{
											break;
										}											
									}
								}
								
							}
						}
					}
				}
			}			
			
			Log.v("Bingo", " -b- Buffer end");			
			
			Log.v("Bingo", "tttttdeltaPick+rec_finish_num"+fin + "//" + bi+ "//"+bufferNum);
			Log.v("Bingo", "tttttdeltaPick+rec_finish_num_"+fin_ + "//" + bi_ + "//"+bufferNum);			
			
			// Ends after a full word on either polarity or after seven buffers. lastBufferCount
			// feeds the rewind calculation for the next buffer.
			if ((bi >= 7) || (bi_ >= 7) || (bufferNum > 6)) 
			{
				break;
			} 
			else
			{
				lastBufferCount = bufferCount;
			}
		}		
		
		// A partial word is still decoded when the loop ended early.
		int received = ToneFrameBase.decodeChecksum(fin);
		int received_ = ToneFrameBase.decodeChecksum(fin_);
		
		Log.v("Bingo", "getRecording end!!!!");
		
		boolean matched;
		
		// Succeeds if either polarity's decoded value equals the encoder's checksum.
		if (((ToneFrameBase) encoder).getChecksum() != received && ((ToneFrameBase) encoder).getChecksum() != received_)
		{
			matched = false;
		}
		else
		{
			Log.v("Bingo", "getRecording YES!!!!");
			matched = true;
		}
		
		return matched;
	}
	
	/**
	 * A single value sent with count 1 by both bootup's burst and run's loop.
	 */
	int[] payload = {160};
	
	boolean allowBootRetry = true;
	
	boolean bootupOk = false;
	boolean bootupReady = false;
	
	Thread workerThread;
	
	/**
	 * Overrides ControlThread.run entirely, so the base class's 300 ms wait and preamble logic do
	 * not run. Parameters are set before bootup because detectRecording reads them. If bootupOk
	 * stays false, the thread ends without streaming.
	 */
	@Override
	public void run()
	{
		bootAttempts = 0;
		
		if(encoder.model.indexOf("GT-P3100") != -1 || (encoder.model.indexOf("GT-N7000") != -1 && encoder.osRelease.startsWith("4.0.")))
		{
			minWidth = 35;
		}
		else if (encoder.model.indexOf("GT-I9300") != -1)
		{
			threshold = 0.2f;		
			minWidth = 15;
		}
		else if (encoder.model.indexOf("GT-I9100") != -1 && encoder.osRelease.startsWith("4.0.4"))
		{
			threshold = 0.2f;		
			minWidth = 35;
		}
		
		bootup();
		
		Log.v("Bingo" , "======================================  bootupFlag " + bootupOk + " == runFlag " + running);
		
		if(bootupOk)
		{
			while (running) 
			{
				if(useState)
				{
					encoder.encode(state);
				}
				else
				{
					encoder.encodeData(payload, 1);
				}
				
				try 
				{
					sleep(encoder.baseDuration);
				} 
				catch (InterruptedException e1) 
				{
					e1.printStackTrace();
					break;
				}	
			}		
		}
	}
}
