package com.midavan.robovation.icontroller;

/**
 * Pulse shapes the encoders synthesize; each maps to a frequency and gain in ToneEncoder.
 */
public enum PulseType
{
	HEADER_L_PR,
	HEADER_H,
	HEADER_L,
	COMMAND1_H,
	COMMAND1_L,
	COMMAND0_H,
	COMMAND0_L,
	SECURITY_HEADER_H,
	SECURITY_HEADER_L_L,
	SECURITY_HEADER_S,
	SECURITY_COMMAND_L_H,
	SECURITY_COMMAND_L_L,
	SECURITY_S,
	MUTE_L
}
