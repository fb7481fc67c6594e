/*
 * Parses the text output of df into one Stat per mount point, keyed by the lower-cased mount path
 * in the map this class extends.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DF extends StatMap<DF.Stat> {
	public static final String FILE_NAME = "df";

	public static class Stat {

		private final String fileSystem;

		private final String mountedOn;

		private final int used;

		private final int percentUsed;

		private Stat(String fileSystem, String mountedOn, int used, int percentUsed) {
			this.fileSystem = fileSystem;
			this.mountedOn = mountedOn;
			this.used = used;
			this.percentUsed = percentUsed;
		}

		public String getFileSystem() {
			return fileSystem;
		}

		public String getMountedOn() {
			return mountedOn;
		}

		public int getUsed() {
			return used;
		}

		public int getPercentUsed() {
			return percentUsed;
		}

	}

	/**
	 * The first line is the header and is skipped. A line with a single token is a file system
	 * name wrapped onto its own line. It is prepended to the next line's fields so that every row
	 * has the six columns.
	 */
	public DF(InputStream is) throws IOException {
		String[] lines = Utility.readAll(is);
		String name = null;
		for (int i = 1; i < lines.length; i++) {
			String text = lines[i].trim();
			if (text.length() > 0) {
				ArrayList<String> list = parse(text);
				if (list.size() == 1) {
					name = list.get(0);
				} else {
					if (name != null) {
						list.add(0, name);
					}
					process(list);
					name = null;
				}
			}
		}
	}

	/**
	 * Fields are file system, blocks, used, available, use% and mount. For "/dev/sda1 1000 400 600
	 * 40% /media", used is 400 and the percent is 40, with the trailing '%' cut off.
	 */
	private void process(List<String> list) {
		String name = list.get(0);
		String mount = list.get(5).toLowerCase();
		String value = list.get(4);
		Stat stat = new Stat(name, mount, Integer.parseInt(list.get(2)), Integer.parseInt(value.substring(0, value.length() - 1)));
		add(stat.getMountedOn(), stat);
	}

	private ArrayList<String> parse(String text) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(text, " ");
		while (tokenizer.hasMoreElements()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}

}
