/*
 * Variant of iConV9 whose startControl vibrates for 300 ms and drives an RfTonePlayer instead of a
 * ControlThread; it keeps iConV9's final stopControl.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Context;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.ChecksumEncoder;
import com.midavan.robovation.icontroller.RfTonePlayer;

public class iConRF extends iConV9 {

    @Override
    protected final void startControl(){
 
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator .vibrate(300L);
        
        // controller must be a ChecksumEncoder, or the cast throws ClassCastException.
        controlThread = new RfTonePlayer((ChecksumEncoder) controller, state);
        controlThread.start();
    }
}
