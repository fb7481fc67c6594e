/*
 * Uploads a bundled resource to a device, taking the copy stored under a folder for the device
 * type instead of from the resource root. The upload and the optional chmod come from the parent's
 * stream-taking setup.
 */
package com.belraria.nova.robodevice.setup;

import com.belraria.automation.common.DeviceType;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;
import java.io.InputStream;

public class DeviceFileSetup extends FileSetupWrapper {
	private DeviceType deviceType;

	public DeviceFileSetup(String directory, String fileName,
			DeviceType deviceType) {
		this(directory, fileName, null, deviceType);
	}

	public DeviceFileSetup(String directory, String fileName, String mod,
			DeviceType deviceType) {
		super(directory, fileName, mod);
		this.deviceType = deviceType;
	}

	public void setup(INovacomDevice novacom) throws IOException,
			NovacomException {
		InputStream is = getInputStream();
		super.setup(novacom, is);
	}

	public InputStream getInputStream() throws IOException {
		// The resource name is the lowercased device-type string, a slash, then the file name. It
		// is relative to FileService's package because it has no leading slash.
		return FileService.get(deviceType.toString().toLowerCase()
				+ "/" + file.getName());
	}
}
