/*
 * Checked exception carrying a device UID, which is both its message and the value of getUID.
 */
package com.belraria.nova.robodevice.test;

public class ConnectionRefusedException extends Exception {
	private final String uid;

	public String getUID() {
		return uid;
	}

	public ConnectionRefusedException(String uid) {
		super(uid);
		this.uid = uid;
	}
}
