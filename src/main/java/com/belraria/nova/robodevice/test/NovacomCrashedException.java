/*
 * Crash error for the Novacom component that also keeps the device ID for getDevice; the
 * device-taking constructor reads the UID from the device info.
 */
package com.belraria.nova.robodevice.test;

import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

public class NovacomCrashedException extends CrashedException {
	private String deviceID;

	public NovacomCrashedException(String deviceID) {
		super("Novacom", deviceID);
		this.deviceID = deviceID;
	}

	public NovacomCrashedException(INovacomDevice novacom) {
		this(novacom.getDeviceInfo().getUIDString());
	}

	public String getDevice() {
		return deviceID;
	}
	
	/**
	 * Always throws: error code -99 becomes an IOException with the original text, any other code
	 * a crash for this device. A catch block can therefore end with this call.
	 */
	public static void handleNovacomException(NovacomException e, INovacomDevice novacom) throws IOException, NovacomCrashedException {
		if (e.getErrorCode() == -99)
			throw new IOException(e.toString());
		else
			throw new NovacomCrashedException(novacom);
	}
}
