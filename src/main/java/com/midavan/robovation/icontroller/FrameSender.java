/*
 * Paces messages to a screen's handler on its own thread: for each frame from index 1 on, it sends
 * messageCode and then sleeps for that frame's duration in milliseconds. requestStop sets a
 * volatile flag that is read right after each send, so one more message can still go out after the
 * request.
 */
package com.midavan.robovation.icontroller;

import com.midavan.robovation.icontroller.screen.iCon;

import java.util.ArrayList;

public final class FrameSender  extends Thread{
    
    ArrayList frames;
    iCon screen;
    volatile boolean stopped;
    int counter=0;
    int messageCode;

    /**
     * Constructor 
     */
    public FrameSender(ArrayList f, iCon s, int messageCode) {
        frames = f;
        screen = s;
        stopped =false;
        this.messageCode = messageCode;
    }

    public final void requestStop(){
        stopped =true;
    }
    
    @Override
    public final void run(){
        
        // Starting at 1 skips frame 0, so a list of size 0 or 1 sends nothing.
        for(int k=1; k<frames.size(); k++){
            Timestamp t =(Timestamp)frames.get(k);
            screen.handler.sendEmptyMessage(messageCode);
            if(stopped ){
                break;
            }
            try {
                sleep(t.duration);
            } catch (InterruptedException e) {
                 
                e.printStackTrace();
            }
        }
        
    }

}
