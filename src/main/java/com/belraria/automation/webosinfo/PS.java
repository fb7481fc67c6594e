/*
 * Parses ps output into per-process CPU totals keyed by the lowercased last column, plus an
 * overall CPU sum. Lines before a header row starting with PID and USER are skipped. Rows whose
 * first token is ps or sh are ignored.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PS extends StatMap<PS.Stat> {

	public static final String FILE_NAME = "ps";


	public static class Stat {
		private float cpu;
		private String process;


		private Stat(final String process, final float cpu) {
			this.cpu = cpu;
			this.process = process;
		}


		public float getCPU() {
			return cpu;
		}


		public String getProcess() {
			return process;
		}
	}

	private float totalCPU;

	public PS(final InputStream is) throws IOException {
		boolean foundHeader = false;
		String[] lines = Utility.readAll(is);
		// Begins at index 1, so the first line can never be the header or a data row.
		for (int i = 1; i < lines.length; i++) {
			String text = lines[i].trim();
			if (text.length() > 0) {
				if (foundHeader) {
					process(text);
				} else {
					foundHeader = searchHeader(text);
				}
			}
		}
	}

	private boolean searchHeader(final String text) {
		String[] fields = getFields(text);
		if (fields == null) {
			return false;
		}
		if ("PID".equalsIgnoreCase(fields[0])
				&& "USER".equalsIgnoreCase(fields[1])) {
			return true;
		}
		return false;
	}

	private void process(final String line) {
		String[] fields = getFields(line);
		if (fields == null) {
			return;
		}
		String process = fields[fields.length - 1].trim().toLowerCase();
		float cpu;
		try {
			// CPU is taken from the ninth token, and a non-numeric value counts as 0. A row with
			// fewer than nine tokens throws ArrayIndexOutOfBoundsException.
			cpu = Float.parseFloat(fields[8].trim());
		} catch (NumberFormatException e) {
			cpu = 0.0f;
		}
		totalCPU += cpu;
		Stat stat = get(process);
		if (stat == null) {
			add(process, new Stat(process, cpu));
		} else {
			// Rows with the same name are summed; for example, two "app" rows at 1.5 and 2.0 give
			// one Stat with 3.5.
			stat.cpu += cpu;
		}
	}


	private String[] getFields(final String line) {
		List<String> list = new ArrayList<String>();
		// A line with no space makes idx -1, and the substring call then throws
		// StringIndexOutOfBoundsException.
		int idx = line.indexOf(' ');
		String name = line.substring(0, idx).trim().toLowerCase();
		// Rows whose first token is ps or sh return null, and both callers skip them.
		if ("ps".equals(name)
				|| "sh".equals(name)) {
			return null;
		}
        StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
        while(tokenizer.hasMoreTokens()) {
        	list.add(tokenizer.nextToken());
        }
        return list.toArray(new String[0]);
	}


	public float getTotalCPU() {
		return totalCPU;
	}
}
