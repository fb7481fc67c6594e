/*
 * Reads a test's owner, a name and a mail, from a .own file next to the test script. getOwner
 * locates the file and takes its first non-blank line, and the private constructor splits that
 * line at the first colon.
 */
package com.belraria.nova.robodevice.test;

import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;

public class Owner implements Serializable {
	public static final String EXTENSION = ".own";
	private static final char SEPARATOR = ':';
	private final String name;
	private final String mail;

	/**
	 * Cuts at the last ".robo" and appends ".own", so "dir/test.robo" reads "dir/test.own". Only
	 * the first non-blank line is used.
	 */
	public static Owner getOwner(String mainFile) throws IOException {
		String fileName = mainFile;
		// The check is case sensitive, so "test.ROBO" keeps its extension and reads
		// "test.ROBO.own".
		if (mainFile.endsWith(".robo"))
			fileName = mainFile.substring(0, mainFile
					.lastIndexOf(".robo"));
		File file = new File(fileName + EXTENSION);
		// A missing file makes the FileReader throw FileNotFoundException, which is an
		// IOException; the reader is closed in the finally block.
		LineNumberReader reader = new LineNumberReader(new FileReader(file));
		try {
			String text = null;
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				line = line.trim();
				if (line.length() != 0) {
					text = line;
					break;
				}
			}
			if (text == null)
				throw new IOException("There is no owner sepcified in "
						+ Utility.getCanonicalPath(file));
			return new Owner(text);
		} finally {
			Utility.close(reader);
		}
	}

	/**
	 * For the line "qa : qa-list", the name is "qa" and the mail is "qa-list".
	 */
	private Owner(String text) throws IOException {
		text = text.trim();
		// Splits at the first colon, so any later colons stay in the mail part.
		int idx = text.indexOf(SEPARATOR);
		if (idx < 0)
			throw new IOException("Can't find separator -- ':'");
		if (idx == 0)
			throw new IOException("Name is missing");
		name = text.substring(0, idx).trim();
		// The earlier position checks give the specific messages; this check also catches a name
		// made only of spaces.
		if (name.length() == 0)
			throw new IOException("Name is missing");
		if (idx == text.length() - 1)
			throw new IOException("Email is missing");
		mail = text.substring(idx + 1).trim();
		// This check catches a mail part made only of spaces.
		if (mail.length() == 0)
			throw new IOException("Email is missing");
	}

	public String getName() {
		return name;
	}

	public String getMail() {
		return mail;
	}
}
