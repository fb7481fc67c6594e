/*
 * Describes one file to be placed on a device at a fixed remote path, optionally followed by a
 * chmod. The no-stream setup reads the bundled resource with the same file name through
 * FileService, buffers it fully in memory, and passes it to the stream-taking setup. That setup
 * uploads the data and runs /bin/chmod with the stored mode when one was given. Subclasses can
 * override getInputStream to pick another source.
 */
package com.belraria.nova.robodevice.setup;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileSetupWrapper {
	public final File file;
	/**
	 * Passed verbatim to chmod, e.g. "777"; null skips the chmod step.
	 */
	private final String mod;
	/**
	 * Bit values within one octal digit, used only by convertMod.
	 */
	private static final int EXE_MASK = 1;
	private static final int WRITE_MASK = 2;
	private static final int READ_MASK = 4;

	public FileSetupWrapper(String directory, String file) {
		this(directory, file, null);
	}

	public FileSetupWrapper(String dir, String file, String mod) {
		this.file = new File(dir, file);
		this.mod = mod;
	}

	protected InputStream getInputStream() throws IOException {
		String name = file.getName();
		InputStream is = FileService.get(name);
		// Reading the whole resource into memory hands the upload a fresh byte-backed stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Utility.copy(is, bos, true);
		return new ByteArrayInputStream(bos.toByteArray());
	}

	public void setup(INovacomDevice novacom) throws IOException,
			NovacomException {
		setup(novacom, getInputStream());
	}

	public void setup(INovacomDevice novacom, InputStream is)
			throws IOException, NovacomException {
		// The remote name is the absolute form of directory plus file name, e.g. /tmp/fbtoppm.
		String remoteName = Utility.getAbsolutePath(file);
		NovacomUtility.putFile(novacom, remoteName, is);
		if (mod != null) {
			// The timeout -1 is passed to NovacomUtility.run as is, and the chmod's output is not
			// inspected.
			NovacomUtility.run(novacom, "/bin/chmod", new String[] {
					mod, remoteName }, -1);
		}
	}
	/**
	 * Convert from Unix MOD like 777 to rwx
	 */
	static String convertMod(String mod) {
		// Each digit yields r, w, x from bits 4, 2, 1, so "750" becomes "rwxr-x---". Digits 8 and
		// 9 fail the range check, and a non-digit fails parsing.
		if (mod == null || mod.length() != 3)
			throw new IllegalArgumentException("Illegal arg for chmod: " + mod);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			int value;
			try {
				value = new Integer(mod.substring(i, i + 1)).intValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Illegal arg for chmod: "
						+ mod);
			}
			if (value < 0 || value > 7)
				throw new IllegalArgumentException("Illegal arg for chmod: "
						+ mod);
			convert(buffer, value, READ_MASK, 'r');
			convert(buffer, value, WRITE_MASK, 'w');
			convert(buffer, value, EXE_MASK, 'x');
		}
		return buffer.toString();
	}

	private static void convert(StringBuffer buffer, int value, int mask,
			char c) {
		// For value 5 (binary 101), mask 4 gives r, mask 2 gives - and mask 1 gives x.
		if ((value & mask) > 0)
			buffer.append(c);
		else
			buffer.append('-');
	}
}
