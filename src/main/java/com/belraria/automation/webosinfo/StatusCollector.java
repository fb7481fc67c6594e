package com.belraria.automation.webosinfo;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.setup.FileSetupWrapper;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public abstract class StatusCollector {
	private static final String TMP = "/tmp";
	private static final String STATUS_SH = "status.sh";
	private static final String VM_R_S_S = "VmRSS:";
	private static final String VM_SWAP = "VmSwap:";
	private static final String NAME = "Name:";
	private static final String[] FIELDS = { NAME, VM_SWAP, VM_R_S_S };
	private static final FileSetupWrapper fileSetupWrapper = new FileSetupWrapper(TMP, STATUS_SH, "777");
	private static final String shellScript = Utility.getAbsolutePath(fileSetupWrapper.file);

	public static void installScript(INovacomDevice device) throws IOException, NovacomException {
		fileSetupWrapper.setup(device, new ByteArrayInputStream(getShellScript().getBytes()));
	}

	/**
	 * Produces a two-line script: a shebang, then a cat of all status files piped to grep with one
	 * -e per FIELDS entry, so each process's lines stay together after its Name line.
	 */
	private static String getShellScript() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("#!").append("/bin/sh").append(" \n");
		buffer.append("/bin/cat /proc/*/status");
		buffer.append(" |");
		buffer.append(" /bin/grep");
		for (String pattern : FIELDS) {
			buffer.append(" -e ").append(pattern);
		}
		buffer.append("\n");
		return buffer.toString();
	}

	public static SwapInfo getInfo(INovacomDevice device) throws IOException, NovacomException {
		SwapInfo swapInfo = new SwapInfo();
		String[] fromDevice = fromDevice(device);
		int rss = 0;
		int swap = 0;
		// The I/O counters are never read from the device, so every entry built here carries 0 for
		// them.
		int readBytes = 0;
		int writeBytes = 0;
		int cancelledWriteBytes = 0;
		String name = null;
		// A Name: line opens a new process block, so the previous block is flushed and all
		// counters reset; a process with no VmRSS or VmSwap line then gets 0 rather than the
		// previous process's values.
		for (int index = 0; index < fromDevice.length; index++) {
			String line = fromDevice[index];
			if (line.startsWith(NAME)) {
				if (name != null) {
					swapInfo.add(name, rss, swap, readBytes, writeBytes, cancelledWriteBytes);
					rss = swap = readBytes = writeBytes = cancelledWriteBytes = 0;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, " \t");
				tokenizer.nextToken();
				// Only the first token after Name: is kept, so a name containing spaces keeps just
				// its first word.
				name = tokenizer.nextToken();
			} else if (line.startsWith(VM_R_S_S)) {
				rss = getNumber(line);
			} else if (line.startsWith(VM_SWAP)) {
				swap = getNumber(line);
			}
		}
		// The last block has no following Name: line to flush it, so it is added after the loop.
		if (name != null) {
			swapInfo.add(name, rss, swap, readBytes, writeBytes, cancelledWriteBytes);
		}
		return swapInfo;
	}

	private static String[] fromDevice(INovacomDevice device) throws IOException, NovacomException {
		byte[] bytes = NovacomUtility.run(device, shellScript, new String[] { "a" });
		String text = new String(bytes);
		return text.split("\n");
	}

	/**
	 * The number is the second whitespace token: "VmRSS:\t  1234 kB" gives 1234, and a non-numeric
	 * token gives 0.
	 */
	private static int getNumber(String line) {
		StringTokenizer tokenizer = new StringTokenizer(line, " \t");
		tokenizer.nextToken();
		try {
			return Integer.parseInt(tokenizer.nextToken());
		} catch (NumberFormatException e) {
		}
		return 0;
	}
}
