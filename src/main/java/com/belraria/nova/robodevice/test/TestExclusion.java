/*
 * Walks a directory tree for script files whose name equals a fixed pattern and splits them into
 * excluded and kept. Exclusion substrings come from an optional EXCLUSION.txt in the top
 * directory, read on each findScripts call. A script whose canonical path contains one is returned
 * in the list and logged. Any other script is added to the caller's collection when one is given.
 * findExclsuions runs the same walk only for the excluded paths.
 */
package com.belraria.nova.robodevice.test;

import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TestExclusion {
	private File directory;
	private File exclusionFile;
	private final String pattern;
	public static final String EXCLSUION_FILE = "EXCLUSION.txt";

	public TestExclusion(File directory, String pattern) throws IOException {
		// The pattern is a whole file name, not a wildcard: "main" becomes "main.robo", and
		// matching ignores case.
		if (!pattern.endsWith(".robo"))
			pattern += ".robo";
		this.pattern = pattern.toLowerCase();
		this.directory = directory;
		File file = new File(directory, EXCLSUION_FILE);
		// A missing file leaves exclusionFile null, which getExprs turns into no exclusions.
		if (file.exists()) {
			if (!file.canRead())
				throw new IOException("Can't read file: "
						+ Utility.getCanonicalPath(file));
			exclusionFile = file;
		}
	}

	public List<String> findExclsuions() throws IOException {
		return findScripts(null);
	}

	public List<String> findScripts(Collection<File> scripts) throws IOException {
		String[] exclusions = getExprs(exclusionFile);
		return findScripts(exclusions, directory, scripts, pattern);
	}

	private static List<String> findScripts(final String[] exclusions, File directory,
			Collection<File> scripts, final String pattern) {
		// Keeps every subfolder for recursion, plus files whose lowercased name equals the pattern
		// exactly.
		File[] scriptFiles = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory())
					return true;
				if (pattern.equals(pathname.getName()
						.toLowerCase()))
					return true;
				return false;
			}
		});
		// Sorting by path fixes the order, so a subfolder's results appear where that folder sorts
		// among the files.
		Arrays.sort(scriptFiles);
		List<String> list = new ArrayList<String>();
		for (File file : scriptFiles) {
			// Unreadable entries, folders included, are skipped silently.
			if (!file.canRead())
				continue;
			if (file.isDirectory()) {
				list.addAll(findScripts(exclusions, file, scripts, pattern));
				continue;
			}
			String path = Utility.getCanonicalPath(file);
			boolean match = false;
			for (int i = 0; exclusions != null && (i < exclusions.length); i++) {
				String part = exclusions[i];
				// A match must start after position 0. For absolute paths, which begin with a
				// separator, any entry found later counts, e.g. "slow/" excludes
				// /tests/slow/main.robo.
				if (path.indexOf(part) > 0) {
					match = true;
					break;
				}
			}
			if (match) {
				list.add(path);
				Utility.log("Excluded Script: " + path);
				continue;
			}
			// Kept scripts go back as File objects through the collection, while excluded ones
			// return as canonical path strings.
			if (scripts != null)
				scripts.add(file);
		}
		return list;
	}

	/**
	 * Lines are trimmed, and blank lines and lines starting with # are dropped, so an entry cannot
	 * match on surrounding spaces.
	 */
	public static String[] getExprs(File file) throws IOException {
		if (file == null)
			return new String[0];
		String[] lines = Utility.readAll(file);
		List<String> list = new ArrayList<String>();
		for (String line : lines) {
			line = line.trim();
			if (line.length() <= 0)
				continue;
			if (line.charAt(0) == '#')
				continue;
			list.add(line);
		}
		return list.toArray(new String[] {});
	}

}
