/*
 * Shows a splash screen that ends once, either when a 3000 ms timer runs SplashTimeoutTask or on
 * the first touch. The first touch cancels the timer and calls the subclass's onSplashDone, and
 * later touches are consumed without effect.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Timer;

public abstract class SplashSCN extends BasicScreen{
    Timer splashTimer = null;
    boolean touched = false;
 protected abstract void onSplashDone();

 

@Override
public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   splashTimer = new Timer();
   splashTimer.schedule(new SplashTimeoutTask(this), 3000L);

    
}
 
@Override
protected void onDestroy() {
   // Cancelling discards the pending timeout task so it does not run after the screen is
   // destroyed.
   splashTimer.cancel();
   super.onDestroy();
}

@Override
public boolean onTouchEvent(MotionEvent event) {
    if(touched==false){
       splashTimer.cancel();
        touched =true;
        int touches = event.getPointerCount();
        Log.v( "Bingo", "pointerCount "+touches);
         for(int i=0; i<touches; i++){
         Log.v( "Bingo", "["+i+"]"+event.getX(i)+"/"+event.getY(i));
         }
        if(touched){
            onSplashDone();
        }

        return super.onTouchEvent(event);
        
    }else{
        return true;
    }
   
}
 

}
