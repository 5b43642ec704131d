/*
 * The three channels that the controller screen's channel buttons choose between.
 */
package com.midavan.robovation.icontroller;

public enum Channel
{
	CHANNEL_A,
	CHANNEL_B,
	CHANNEL_C
}
