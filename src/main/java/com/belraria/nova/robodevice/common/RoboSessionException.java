package com.belraria.nova.robodevice.common;

/**
 * This exception signals an error in a robo session.
 */
public class RoboSessionException extends Exception {

	/**
	 * Construction of a new RoboSessionException with error message.
	 * @param message - an error message describing the failure.
	 */
	public RoboSessionException(String message) {
		// Carries only a message; no underlying cause is attached.
		super(message);
		
	}

}
