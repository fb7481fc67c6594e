/*
 * Installs the fbtoppm program on a device and later runs it to fetch its output as bytes.
 * installFbtoppm must run before getBytes. On the emulator, installFbtoppm uploads an
 * emulator-specific build and a generated shell script that sends the program's output to a temp
 * file; other devices get the generic build. getBytes then either runs that script and downloads
 * the temp file, or runs the program directly and returns what it printed.
 */
package com.belraria.nova.robodevice.setup;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class FB2PPMService {
	/**
	 * Handed as the timeout to both run calls in getBytes.
	 */
	public static final int TIMEOUT = 4000;
	private static final FileSetupWrapper FBTOPPM = new FileSetupWrapper(
			"/tmp", "fbtoppm", "777");
	/**
	 * Uses the same remote path as FBTOPPM, but the bytes come from the emulator resource folder.
	 */
	private static final FileSetupWrapper EMULATOR_FBTOPPM = new DeviceFileSetup(
			"/tmp", "fbtoppm", "777", DeviceType.Emulator);
	public static final String FBTOPPM_TMP = "/tmp/FB2PPM.tmp";
	private static final FileSetupWrapper EMULATOR_SETUP_FILE = new FileSetupWrapper(
			"/tmp", "fb2ppm.sh", "777");
	/**
	 * Remote paths are computed once from the wrappers' files; getBytes runs one or the other
	 * depending on the device type.
	 */
	public static final String SH_PATH = Utility.getAbsolutePath(EMULATOR_SETUP_FILE.file);
	public static final String FB2PPM_PROGRAM = Utility.getAbsolutePath(FBTOPPM.file);

	public static void installFbtoppm(INovacomDevice novacomDevice)
			throws IOException, NovacomException {
		DeviceType device = DeviceType.convertDevice(novacomDevice);
		switch (device) {
		case Emulator:
			EMULATOR_FBTOPPM.setup(novacomDevice);
			// The script is built in memory and uploaded through the stream-taking setup, so no
			// bundled resource is looked up for it.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(bos);
			pw.print("#!/bin/sh\n");
			// The script runs the program with stdout redirected to FBTOPPM_TMP, then echoes OK.
			// Because println follows an explicit newline, an extra blank line is written, which
			// the shell ignores.
			pw.println(Utility.getAbsolutePath(FBTOPPM.file) + " > "
					+ FBTOPPM_TMP + "; echo OK\n");
			pw.close();
			EMULATOR_SETUP_FILE.setup(novacomDevice, new ByteArrayInputStream(
					bos.toByteArray()));
			break;
		default:
			FBTOPPM.setup(novacomDevice);
			break;
		}
	}

	/**
	 * Relies on installFbtoppm having placed the files for this device type.
	 */
	public static byte[] getBytes(INovacomDevice novacomDevice)
			throws IOException, NovacomCrashedException {
		try {
			switch (DeviceType.convertDevice(novacomDevice)) {
			case Emulator:
				NovacomUtility.run(novacomDevice, SH_PATH, StringUtility.EMPTY_STRING_ARRAY,
						TIMEOUT);
				// The run output is dropped here; the bytes are read back from the temp file the
				// script wrote.
				return NovacomUtility.getFile(novacomDevice, FBTOPPM_TMP);
			default:
				return NovacomUtility.run(novacomDevice, FB2PPM_PROGRAM, StringUtility.EMPTY_STRING_ARRAY,
						TIMEOUT);
			}
		} catch (NovacomException e) {
			// Error code -99 becomes an IOException; any other Novacom failure is reported as a
			// crash keyed by the device UID.
			if (e.getErrorCode() == -99)
				throw new IOException(e.toString());
			else
				throw new NovacomCrashedException(novacomDevice.getDeviceInfo().getUIDString());
		}
	}

}
