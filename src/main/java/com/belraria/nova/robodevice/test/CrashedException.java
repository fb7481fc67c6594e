/*
 * Fatal error with the message "<component> crashed", plus " on <deviceID>" only when an ID is
 * given.
 */
package com.belraria.nova.robodevice.test;

public class CrashedException extends FatalException {
	public CrashedException(String component, String deviceID) {
		super(component + " crashed"
				+ (deviceID == null ? "" : (" on " + deviceID)));
	}
}
