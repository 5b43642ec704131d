/*
 * Replays recorded input on an iCon screen, one step per message. Message 2 advances the sensor
 * track and moves the joystick knob, and message 1 advances the touch track and feeds two
 * synthetic ACTION_MOVE events to handleTouch. After any message, once the touch track is at its
 * last index and the sensor track is finished or disabled, the handler switches the play controls
 * to idle and clears the playing state.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.nordatra.rd2.icontroller.spl.rf.screen.R;

final class TouchHandler extends Handler {
 final iCon activity;
float lastX =0;
float lastY=0;
float downX =0;
float downY=0;
TouchHandler(iCon activity){
     this.activity = activity;
}
@Override
public final void handleMessage(Message msg) {
    switch(msg.what){
    case 2:
        // replay the next recorded sensor position
        activity.touchData.sensorIndex++;
        lastX = activity.touchData.sensorX.get(activity.touchData.sensorIndex);
        lastY = activity.touchData.sensorY.get(activity.touchData.sensorIndex);
        
        if(activity.sensorActive)
        {
            // Places the knob square centred on the offset from the centre; centerX 200, lastX 30
            // and knobHalfWidth 25 give left 205 and right 255.
            activity.joystickButton.layout((int)(activity.centerX+lastX-activity.knobHalfWidth),(int)(activity.centerY+lastY-activity.knobHalfWidth),
                (int)(activity.centerX+lastX+activity.knobHalfWidth),(int)(activity.centerY+lastY+activity.knobHalfWidth));
        }
        activity.updateStick((int)lastX, (int)lastY);
        break;
    case 1:
        // replay the next recorded pair of touch points
        activity.touchData.touchIndex++;
        lastX = activity.touchData.firstX.get(activity.touchData.touchIndex);
        lastY = activity.touchData.firstY.get(activity.touchData.touchIndex);
        // Both events share fixed down and event times with meta state 0, and the step's first
        // point goes through handleTouch before its second.
        activity.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, lastX, lastY, 0));
        lastX = activity.touchData.secondX.get(activity.touchData.touchIndex);
        lastY = activity.touchData.secondY.get(activity.touchData.touchIndex);
        activity.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, lastX, lastY, 0));
        break;
    default:
        break;
    }
    // With an empty firstX list, size()-1 is -1, so this test passes for any index.
    if(activity.touchData.touchIndex>=activity.touchData.firstX.size()-1)
    {
        if((!activity.sensorEnabled||activity.touchData.sensorIndex>=activity.touchData.sensorX.size()-1))
        {
            activity.findViewById(R.id.playIdle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.playActive).setVisibility(View.INVISIBLE);
            activity.state.playing=false;activity.state.playIdle=true;
            
        }
    }
    super.handleMessage(msg);
}  

 

}
