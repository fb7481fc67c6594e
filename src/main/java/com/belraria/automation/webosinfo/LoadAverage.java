/*
 * Parses loadavg text into three load averages and the running and total process counts. The
 * constructor handles only the first non-blank line, and the getters return the stored values.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;

public class LoadAverage {
    public static final String FILE_NAME = "loadavg";
    private float m1;
    private float m5;
    private float m10;
    private int running;
    private int total;


	public LoadAverage(final InputStream is) throws IOException {
		String[] lines = Utility.readAll(is);
		// An empty stream is rejected, but a stream of only blank lines passes and leaves every
		// field at zero.
		if (lines.length == 0) {
			throw new IOException("No Load Average Info found");
		}
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            process(line);
            return;
        }
	}

	private void process(final String line) {
		// Splits on single spaces, and the fourth field has the form running/total. For example,
		// "2/145" gives running 2 and total 145. A line with fewer than four fields throws
		// ArrayIndexOutOfBoundsException.
		String[] fields = line.split(" ");
            m1 = convert(fields[0]);
            m5 = convert(fields[1]);
            m10 = convert(fields[2]);
            String field = fields[3];
            int idx = field.indexOf('/');
            running = Integer.parseInt(field.substring(0, idx).trim());
            total = Integer.parseInt(field.substring(idx + 1).trim());
	}

	private float convert(final String field) {
		return new Float(field.trim()).floatValue();
	}


    public float getM1() {
        return m1;
    }


    public float getM5() {
        return m5;
    }


    public float getM10() {
        return m10;
    }


    public int getRunningProcesses() {
        return running;
    }

    public int getTotalProcesses() {
        return total;
    }
}
