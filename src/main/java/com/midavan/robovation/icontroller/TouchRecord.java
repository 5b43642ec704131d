package com.midavan.robovation.icontroller;

import java.util.ArrayList;

/**
 * Recorded touch and sensor frames, one entry per frame, with the read and write positions.
 */
public final class TouchRecord
{
	public int touchIndex = 0;
	public int readIndex = 0;
	public int sensorIndex = 0;
	
	public ArrayList<Integer> firstX = new ArrayList<Integer>();
	public ArrayList<Integer> firstY = new ArrayList<Integer>();
	public ArrayList<Integer> secondX = new ArrayList<Integer>();
	public ArrayList<Integer> secondY = new ArrayList<Integer>();
	public ArrayList<Integer> pointerCounts = new ArrayList<Integer>();
	public ArrayList<Integer> sensorX = new ArrayList<Integer>();
	public ArrayList<Integer> sensorY = new ArrayList<Integer>();
}
