/*
 * Starts control by vibrating for 100 ms and starting a ControlThread built from controller and
 * the shared state; stopControl defers to iCon.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Context;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.ToneFrameBase;
import com.midavan.robovation.icontroller.ControlThread;

public class iConV9 extends iCon {

    @Override
    protected void startControl(){

        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator .vibrate(100L);

        // controller must be a ToneFrameBase, or the cast throws ClassCastException.
        controlThread = new ControlThread((ToneFrameBase) controller,state);
        controlThread.start();
    }

    @Override
    protected final void stopControl(){

        getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        super.stopControl();
    }
}
