/*
 * Reads memnotify text and records the last "current threshold:" line found, mapping its final
 * word to one of four levels spaced three apart. The first line is skipped, and the threshold
 * stays NORMAL (0) when no such line appears.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;

public class Memnotify {

	private static final String CURRENT_THRESHOLD = "current threshold:";

    public static final String FILE_ON_DEVICE = "/sys/class/memnotify/meminfo";

    public static final String FILE_NAME = "Memnotify";

	private int currentThreshold;

	public final static int NORMAL = 0;
	public final static int LOW = NORMAL + 3;
	public final static int CRITICAL = LOW + 3;
	public final static int REBOOT = CRITICAL + 3;

	public Memnotify(final InputStream is) throws IOException {
		String[] lines = Utility.readAll(is);
		for (int i = 1; i < lines.length; i++) {
			String text = lines[i].trim();
			if (text.length() > 0) {
				process(text);
			}
		}
	}


	public int getCurrentThreshold() {
		return currentThreshold;
	}

	private void process(String text) {
		text = text.toLowerCase();
		if (text.startsWith(CURRENT_THRESHOLD)) {
			// Matches by suffix after lowercasing, so "Current threshold: Low" gives LOW (3). An
			// unknown word is logged and the previous value is kept.
			if (text.endsWith("normal")) {
				currentThreshold = NORMAL;
			} else if (text.endsWith("low")) {
				currentThreshold = LOW;
			} else if (text.endsWith("critical")) {
				currentThreshold = CRITICAL;
			} else if (text.endsWith("reboot")) {
				currentThreshold = REBOOT;
			} else {
				Utility.log("Unknown value: " + text);
			}
		}

	}
}
