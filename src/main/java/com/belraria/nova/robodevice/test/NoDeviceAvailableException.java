/*
 * Checked exception with a fixed message, outside the ExecutionException hierarchy.
 */
package com.belraria.nova.robodevice.test;

public class NoDeviceAvailableException extends Exception {
	public NoDeviceAvailableException() {
		super("No device is available");
	}
}
