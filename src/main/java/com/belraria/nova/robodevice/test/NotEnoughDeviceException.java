/*
 * Fatal execution error whose message the caller supplies.
 */
package com.belraria.nova.robodevice.test;

public class NotEnoughDeviceException extends FatalException {

	public NotEnoughDeviceException(String msg) {
		super(msg);
	}

}
