/*
 * Decides where a script's results go. By default that is the script's own folder. When the system
 * property rd is set, that folder is wiped and recreated at construction, and each script's folder
 * path below the root is mirrored under it. The object also creates a temp directory when it is
 * built.
 */
package com.belraria.nova.robodevice.test;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;

public class ResultDirecortyManager {
	public static final String RESULT_ROOT_DIR = "rd";
	private final File rootDir;
	private int rootPathLen;
	private File alternative;
	private final File tmpDir = Utility.createTempDir("robo-test-", ".tmp");

	public ResultDirecortyManager(File rootDir) throws IOException {
		this.rootDir = rootDir;
		checkRD();
	}

	private void checkRD() throws IOException {
		String rd = System.getProperty(RESULT_ROOT_DIR);
		if (!StringUtility.nullOrEmpty(rd)) {
			File dir = new File(rd);
			try {
				// Delete failures are ignored; mkdirs then creates the folder whether or not the
				// old one was removed.
				Utility.recursiveDelete(dir);
			} catch (IOException e) {}
			Utility.mkdirs(dir);
			alternative = dir;
		}
		String path = Utility.getCanonicalPath(rootDir.getAbsoluteFile());
		rootPathLen = path.length();
		// The length includes the separator after the root; "/tests" gives 7, so the later
		// substring starts at the first subfolder name.
		if (!path.endsWith(File.separator))
			rootPathLen++;
	}

	public File getDir(File scriptFile) throws IOException {
		if (alternative == null)
			return scriptFile.getParentFile();
		String path = Utility.getCanonicalPath(scriptFile.getParentFile()
				.getAbsoluteFile());
		// A script directly in the root has a path no longer than rootPathLen and goes to the
		// alternative folder itself.
		if (path.length() <= rootPathLen)
			return alternative;
		// With root /tests and script folder /tests/a/b, newDir is "a/b" and the result is
		// <rd>/a/b, created if missing.
		String newDir = path.substring(rootPathLen);
		File dir = new File(alternative, newDir);
		Utility.mkdirs(dir);
		return dir;
	}

	public File getRootDir() {
		return rootDir;
	}

	public File getTmpDir() {
		return tmpDir;
	}
}
