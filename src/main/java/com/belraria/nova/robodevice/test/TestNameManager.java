/*
 * Turns a script file into a short test name relative to a root directory. The constructor checks
 * the root and stores its canonical path with a trailing separator. getSimpleName strips that
 * prefix, then cuts at the last separator-plus-pattern or, failing that, at the last ".robo".
 */
package com.belraria.nova.robodevice.test;

import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;

public class TestNameManager {
	private final String testRootDirectory;
	private final int rootLength;
	private final String pattern;
	public TestNameManager(File testRootDirectory, String pattern) throws IOException {
		String canonicalPath = Utility.getCanonicalPath(testRootDirectory);
		if (!testRootDirectory.exists() || !testRootDirectory.isDirectory())
			throw new IOException("Can't find directory: " + canonicalPath);
		if (!testRootDirectory.canRead())
			throw new IOException("directory: " + canonicalPath
					+ " is not readable");
		// The trailing separator makes the prefix match whole folder names only and leaves the
		// stripped name without a leading separator.
		this.testRootDirectory = canonicalPath.endsWith(File.separator)?canonicalPath: (canonicalPath + File.separator);
		this.rootLength = this.testRootDirectory.length();
		this.pattern = pattern;
	}
	public String getSimpleName(File file) {
		String path = Utility.getCanonicalPath(file);
		String simpleName = path;
		// A file outside the root keeps its full canonical path but is still cut by the rules
		// below.
		if (simpleName.startsWith(testRootDirectory)) {
			simpleName = simpleName.substring(rootLength);
		}
		String lowerCase = simpleName.toLowerCase();
		// With root /tests/ and pattern main.robo, /tests/login/main.robo gives "login"; a script
		// directly in the root has no leading separator, so it falls to the ".robo" cut and gives
		// "main".
		int idx = lowerCase.lastIndexOf(File.separator + pattern.toLowerCase());
		if (idx > 0) {
			return simpleName.substring(0, idx);
		}
		idx = lowerCase.lastIndexOf(".robo");
		// Requiring idx > 0 leaves a name that starts with ".robo" unchanged.
		if (idx > 0)
			return simpleName.substring(0, idx);
		return simpleName;
	}
	public String getPattern() {
		return pattern;
	}
}
