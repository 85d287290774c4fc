package com.dalnetix.dil.tex.sdk.core.model;

/**
 * Trip and driving events detected by TEX. The declaration order is part of the data: bit n of
 * FixMotionComponent.eventsMask and the decimal message of the RETURN_EVENT broadcast both stand
 * for the Event of ordinal n, so new constants go at the end.
 */
public enum Event {
	/** The recording of a trip has started. */
	START,
	/** The recording of a trip has stopped; a packet holding it is the trip's last one. */
	STOP,
	/** The linear acceleration went over the acceleration threshold. */
	ACCELERATION,
	/** The rotation speed went over the rotation threshold. */
	ROTATION,
	/** The speed crossed one of the speed thresholds. */
	SPEED
}
