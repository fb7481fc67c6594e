/*
 * Keeps per-process RSS, swap and I/O counts keyed by lower-cased process name. Entries are filled
 * either by StatusCollector or from a comma-separated text blob stored under FILE_NAME. getBytes
 * writes that text back out.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;

public class SwapInfo extends StatMap<SwapInfo.Stat> {

	private static final char SEPARATOR = ',';

	/**
	 * Immutable per-process record; name keeps its original case even though the map key is
	 * lower-cased.
	 */
	public static class Stat {

		private final int swap;
		private final int rss;
		private final String name;

		private final int readBytes;
		private final int writeBytes;
		private final int cancelledWriteBytes;

		private Stat(String name, int rss, int swap, int readBytes, int writeBytes, int cancelledWriteBytes) {
			this.name = name;
			this.rss = rss;
			this.swap = swap;
			this.readBytes = readBytes;
			this.writeBytes = writeBytes;
			this.cancelledWriteBytes = cancelledWriteBytes;
		}

		public int getSwap() {
			return swap;
		}

		public int getRSS() {
			return rss;
		}

		public String getName() {
			return name;
		}

		/**
		 * Writes only name, rss and swap, so text from getBytes read back through add(String) gets
		 * 0 for all three I/O counts.
		 */
		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder(String.valueOf(this.name));
			stringBuilder.append(SEPARATOR);
			stringBuilder.append(this.rss);
			stringBuilder.append(SEPARATOR);
			stringBuilder.append(this.swap);
			return stringBuilder.toString();
		}

		public int getReadBytes() {
			return readBytes;
		}

		public int getWriteBytes() {
			return writeBytes;
		}

		public int getCancelledWriteBytes() {
			return cancelledWriteBytes;
		}
	}

	/**
	 * Key under which WebOSData stores and finds this blob.
	 */
	public static final String FILE_NAME = "swap";

	/**
	 * Empty lines are skipped and malformed ones are logged and dropped, so reading continues past
	 * bad input.
	 */
	public SwapInfo(InputStream is) throws IOException {
		String[] readAll = Utility.readAll(is);
		for (String line : readAll) {
			add(line);
		}
	}

	public SwapInfo() {
	}

	public void add(String name, int rss, int swap, int readBytes, int writeBytes, int cancelledWriteBytes) {
		add(name, new Stat(name, rss, swap, readBytes, writeBytes, cancelledWriteBytes));
	}

	/**
	 * Format is name,rss,swap followed by up to three optional I/O counts that default to 0;
	 * "sh,1200,40,5" gives rss 1200, swap 40, readBytes 5 and the rest 0. Any failure, including
	 * fewer than three fields, is logged and the line ignored.
	 */
	public void add(String line) {
		if (StringUtility.nullOrEmpty(line)) {
			return;
		}
		try {
			String[] split = StringUtility.split(line, SEPARATOR);
			String name = split[0];
			int rss = Integer.parseInt(split[1]);
			int swap = Integer.parseInt(split[2]);
			int readBytes = split.length > 3 ? Integer.parseInt(split[3]) : 0;
			int writeBytes = split.length > 4 ? Integer.parseInt(split[4]) : 0;
			int cancelledWriteBytes = split.length > 5 ? Integer.parseInt(split[5]) : 0;
			add(name, new Stat(name, rss, swap, readBytes, writeBytes, cancelledWriteBytes));
		} catch (Throwable e) {
			Utility.log(e);
		}
	}

	/**
	 * One line per entry in key order, encoded with the platform default charset.
	 */
	public byte[] getBytes() {
		StringBuffer buffer = new StringBuffer();
		for (Stat stat : getAll()) {
			buffer.append(stat.toString()).append('\n');
		}
		return buffer.toString().getBytes();
	}

}
