/*
 * Runs a background loop that passes the shared ControlState to ToneEncoder.encode, then sleeps
 * encoder.baseDuration milliseconds, until stopRunning clears the volatile flag or an interrupt
 * breaks the loop. Before the loop, run waits 300 ms and plays the security buffer several times.
 */
package com.midavan.robovation.icontroller;

public class ControlThread extends Thread
{
	protected volatile boolean		running 	= true;
	
	ControlState 	state;
	
	ToneEncoder 	encoder;
	
	long lastTime = 0;
	
	public ControlThread(ToneEncoder encoder, ControlState state)
	{
		this.encoder = encoder;
		this.state = state;
	}
	
	public final void stopRunning()
	{
		running = false;
	}
	
	@Override
	public void run()
	{
		try
		{
			sleep(300);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		if (ToneEncoder.debugMode)
		{
			encoder.buildPreamble(1, 1);
			
			for (int i = 0; i < 6; i++)
			{
				
				// On the fourth of six passes the preamble switches from (1,1) to (1,0) or (0,1),
				// depending on outputMode; any other outputMode keeps (1,1).
				if (i == 3)
				{
					if (ToneEncoder.outputMode == 1)
					{
						encoder.buildPreamble(1, 0);
					}
					else
					{
						if (ToneEncoder.outputMode == 2)
						{
							encoder.buildPreamble(0, 1);
						}
					}	
				}
				
				encoder.playSecurityBuffer();
			}
		}
		else
		{
			for (int i = 0; i < 5; i++)
			{				
				encoder.playSecurityBuffer();
			}			
		}
		
		while (running) 
		{
			encoder.encode(state);
			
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
