/*
 * Driving screen that fills the shared ControlState for the SplJoystickController set in onCreate.
 * The left stick's vertical offset sets y1/y2, and the right stick's horizontal offset sets x1/x2
 * and turns the TruckDirectionView arrow. While sensorEnabled is false handleTouch reads touch
 * points, and while it is true onSensorChanged reads the accelerometer instead. Both measure
 * against stick centres taken only on the first onWindowFocusChanged, so until then those centres
 * are 0.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.midavan.robovation.icontroller.screen.iConRF;
import com.nordatra.rd2.icontroller.spl.SplJoystickController;

public class iConSplcar extends iConRF {

	private ImageButton leftStick;
	private ImageButton leftStickBase;
	private ImageButton rightStick;
    private int truckWidth;
    private int truckHeight;
	private int truckLeft;
	private int truckTop;
    TruckDirectionView truckView;
    protected boolean steerEnabled = false;
    protected boolean throttleEnabled = false; 
	private int leftStickRadius = 0;
	private int leftStickLeft = 0;
	private int leftStickTop = 0;
	private int leftStickCenterX = 0;
	private int leftStickCenterY = 0;
	private int rightStickLeft = 0;
	private int rightStickRadius = 0;
	private int rightStickTop = 0;
	private int rightStickCenterX = 0;
	private int rightStickCenterY = 0;
    boolean firstFocus = true;
    
	
    /**
     * Handles every pointer of the event. A point with x below leftLimit and y between topLimit
     * and bottomLimit drives the left stick, and one with x above rightLimit drives the right
     * stick. Returns whether either zone was touched.
     */
    @Override
    protected final boolean handleTouch(MotionEvent event) {
    	boolean leftStickMoved = false;
    	boolean rightStickMoved = false;
    	
    	findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.imageView1).setVisibility(View.INVISIBLE);
		
		if (event != null) {
			int pointers = event.getPointerCount();
			for (int i = 0; i < pointers; i++) {
				Log.v("Bingo", "touch mode" + i + "/" + i + "/" + pointers);
				int pointX = (int) event.getX(i);
				int pointY = (int) event.getY(i);
				if (sensorEnabled == false) {
					if (pointX < leftLimit && pointY < bottomLimit && pointY > topLimit) {
						// Offset from the left centre, clamped to ±90 px. Beyond 20 px up sets y1
						// = 1 and beyond 20 px down sets y2 = -1; a touch 50 px above centre gives
						// joyY -50 and y1 1, while one 15 px away stays neutral.
						int joyY = pointY - leftStickCenterY;

						if (joyY > 90) {
							joyY = 90;
						}
						else if (joyY < -90) {
							joyY = -90;
						}

						state.y1 = state.y2 = 0;
						if (joyY < -20) {
							state.y1 = 1;
						} else if (joyY > 20) {
							state.y2 = -1;
						}

						// Shifts the knob vertically by the clamped offset from its base, keeping
						// its horizontal edges.
						leftStick.layout(leftStick.getLeft(), leftStickBase.getTop() + joyY, leftStick.getRight(), leftStickBase.getBottom() + joyY);
						leftStickMoved = true;
					}

					if (pointX > rightLimit && pointY < bottomLimit && pointY > topLimit) {
						int joyX = pointX - rightStickCenterX;
						state.x1 = state.x2 = 0;
						// The 5 px dead zone is tested before clamping, so clamping limits only
						// knob travel and arrow angle.
						if (joyX > 5) {
							state.x1 = 1;
						} else if (joyX < -5) {
							state.x2 = -1;
						}

						if (joyX > 80) {
							joyX = 80;
						}
						else if (joyX < -80) {
							joyX = -80;
						}
						rightStick.layout(rightStickCenterX + joyX - rightStickRadius, rightStickCenterY - rightStickRadius, rightStickCenterX + joyX + rightStickRadius, rightStickCenterY + rightStickRadius);
				        truckView.setVisibility(View.VISIBLE);
				        // Integer division: joyX 80 gives 26 degrees and -7 gives -2.
				        truckView.angle = joyX / 3;
						Log.v("Bingo","progress1!" + joyX);
				        truckView.postInvalidate();						
						rightStickMoved = true;
					}
				}
			}
		}
		// A stick whose zone held no pointer goes back to neutral, and so does any stick when the
		// action is ACTION_UP. getAction is compared whole, so only the last pointer lifting
		// counts, not ACTION_POINTER_UP. A null event leaves both flags false, so both sticks
		// reset without getAction being reached.
		if (sensorEnabled == false) {
			if (leftStickMoved == false || (leftStickMoved == true && event.getAction() == MotionEvent.ACTION_UP)) {
				state.y1 = state.y2 = 0;
				leftStick.layout(leftStickBase.getLeft(), leftStickBase.getTop(), leftStickBase.getRight(), leftStickBase.getBottom());
			}
			if (rightStickMoved == false || (rightStickMoved == true && event.getAction() == MotionEvent.ACTION_UP)) {
				state.x1 = state.x2 = 0;
				// Releasing the right stick swaps the arrow back for imageView1, which is hidden
				// at the start of each touch.
				findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.imageView1).setVisibility(View.VISIBLE);
				truckView.setVisibility(View.INVISIBLE);
				rightStick.layout(rightStickCenterX + (-rightStickRadius), rightStickCenterY - rightStickRadius, rightStickCenterX + (rightStickRadius), rightStickCenterY + rightStickRadius);
			}
		}
        return leftStickMoved || rightStickMoved;
    }
    
	@Override
    protected final void refreshView() {
		super.refreshView();

		if (volumeButton != null && state != null && state.linked == true) {
			volumeButton.setImageResource(com.nordatra.rd2.icontroller.spl.rf.screen.R.drawable.signalrf);
		} else {
			volumeButton.setImageResource(com.nordatra.rd2.icontroller.spl.rf.screen.R.drawable.signalrf_);
		}
	}
    
	@Override
    protected final void shutdownThrottle() {
			leftStick.layout(leftStickBase.getLeft(), leftStickBase.getTop(), leftStickBase.getRight(), leftStickBase.getBottom());

   	}
	
	/**
	 * After the local cases the button always goes to super.onClick as well, even after finish().
	 * turbo is set here and never cleared in this class.
	 */
	@Override
	public void onClick(View button) {
		switch(button.getId()) {
		case com.nordatra.rd2.icontroller.spl.rf.screen.R.id.information:
			Log.v("quinn", "info");
			startActivity(new Intent(this, HelpSPL.class));
			break;
		case com.nordatra.rd2.icontroller.spl.rf.screen.R.id.back:
			finish();
			break;
		case com.nordatra.rd2.icontroller.spl.rf.screen.R.id.white_turbo:
			state.turbo = true;
			break;
		}
		super.onClick(button);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.nordatra.rd2.icontroller.spl.rf.screen.R.layout.main_rfcar);
        findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.information).setOnClickListener(this);
        // controller and the lock flags are base-class fields; both locks start off on this
        // screen.
        controller = new SplJoystickController();
		state.throttleLocked = state.steerLocked = false;
		bindViews();
		leftStick = (ImageButton) findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.stk1);
		leftStickBase = (ImageButton) findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.stk1_);
		rightStick = (ImageButton) findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.stk2);
		
      // Touch zones are dp values times density; at density 2, leftLimit is 240 px, rightLimit
      // 360, topLimit 40 and bottomLimit 600.
      leftLimit = (int)(120 * density);
      rightLimit = (int)(180 * density);
      bottomLimit = (int)(300 * density);
      topLimit = (int)(20 * density);
        truckWidth = (int)(280 * density);
        truckHeight = (int)(280 * density);
        truckLeft = (int)(212 * density);
        truckTop = (int)(58 * density);

        minInterval = 3000;
        
        // stk2, the right knob, starts hidden; handleTouch and onSensorChanged still lay it out.
        findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.stk2).setVisibility(View.INVISIBLE);

        truckView = new TruckDirectionView(this);
        truckView.setLayoutParams(new AbsoluteLayout.LayoutParams(truckWidth, truckHeight, truckLeft, truckTop));

        ViewGroup layout = (ViewGroup) findViewById(com.nordatra.rd2.icontroller.spl.rf.screen.R.id.rootie);
        layout.addView(truckView);	
	}

	/**
	 * Accelerometer input, used only while sensorEnabled. values[1] times 10 steers with a ±20
	 * dead zone, values[0] times 20 drives with a ±60 threshold, and both flip sign unless the
	 * orientation is landscape. For example, in landscape values[1] of 3.5 gives joyX 35, x1 1 and
	 * an angle of 11.
	 */
	@Override
    public void onSensorChanged(final SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		
		if (sensorEnabled) {
			int joyX = (int) (event.values[1] * 10);
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				joyX = -joyX;
			}
			// All four axes are cleared first, so each reading fully replaces the last one.
			state.y1 = state.y2 = state.x1 = state.x2 = 0;
			if (joyX > 20) {
				state.x1 = 1;
			} else if (joyX < -20) {
				state.x2 = -1;
			}
			if (joyX > 80) {
				joyX = 80;
			}
			else if (joyX < -80) {
				joyX = -80;
			}
	        truckView.setVisibility(View.VISIBLE);
	        truckView.angle = joyX / 3;
			Log.v("Bingo","progress1!" + joyX);
	        truckView.postInvalidate();			
			int joyY = (int)(event.values[0] * 20);
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				joyY = -joyY;
			}
			if (joyY > 90) {
				joyY = 90;
			}
			else if  (joyY < -90) {
				joyY = -90;
			}
			leftStick.layout(leftStick.getLeft(), leftStickBase.getTop() + joyY, leftStick.getRight(), leftStickBase.getBottom() + joyY);
			if (joyY < -60) {
				state.y1 = 1;
			}
			else if (joyY > 60) {
				state.y2 = -1;
			}
			// Snaps readings inside ±9 on both axes to centre; state and arrow are already set, so
			// only the right knob's placement changes.
			if (10 > joyX && joyX > -10 && 10 > joyY && joyY > -10) {
				joyX = joyY = 0;
			}
			rightStick.layout(rightStickCenterX + joyX - rightStickRadius, rightStickCenterY + joyY - rightStickRadius, joyX + rightStickCenterX + rightStickRadius, joyY + rightStickCenterY + rightStickRadius);
		}
    }
	
	/**
	 * Knob sizes and positions are read on the first focus only, plus the base offsetX and
	 * offsetY. Each centre is left plus radius, so a 100 px knob at left 40 with zero offset has
	 * centre x 90.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus){
			leftStickRadius = leftStick.getWidth() / 2;		
			leftStickLeft = leftStick.getLeft() + offsetX;
			leftStickTop = leftStick.getTop() + offsetY;
			leftStickCenterX = leftStickLeft + leftStickRadius;
			leftStickCenterY = leftStickTop + leftStickRadius;
			rightStickRadius = rightStick.getWidth() / 2;
			rightStickLeft = rightStick.getLeft() + offsetX;
			rightStickTop = rightStick.getTop() + offsetY;
			rightStickCenterX = rightStickLeft + rightStickRadius;
			rightStickCenterY = rightStickTop + rightStickRadius;
			// Prepares a region-specific Toast without showing it; a region other than 0, 1 or 2
			// leaves toast as it was.
			switch(HomeSplrf.region) {
			case 0: // USA
		        toast = Toast.makeText(    
		                getApplicationContext(), "Please plug in iController RF!!", 3);
				break;
			case 2: // Germany
		        toast = Toast.makeText(    
		                getApplicationContext(), "Stecken Sie den Adapter ein!!", 3);
				break;
			case 1: // Russian
		        toast = Toast.makeText(    
		                getApplicationContext(), "Пожалуйста подключите адаптер!!", 3);
				break;
			}		
			firstFocus = false;
		}
	}
}
