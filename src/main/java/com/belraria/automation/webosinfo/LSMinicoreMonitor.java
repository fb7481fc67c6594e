/*
 * Lists crash-dump files on a device for the minicore monitoring in the parent class. Before each
 * listing it moves two signal marker files into the first minicores directory. It then gathers the
 * file names of every registered directory into one array. Directories are registered through
 * addDirectory, so they must be added before ls runs; with none registered, ls returns an empty
 * array.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class LSMinicoreMonitor extends AbstractMinicoreMonitor {

	private List<String> directories = new ArrayList<String>();

	/**
	 * The first entry of NovacomUtility.VAR_MINICORES with a trailing slash, used as the
	 * destination folder for both mv targets below.
	 */
	private static final String VAR_MINICORES = NovacomUtility.VAR_MINICORES[0] + "/";

	/**
	 * Arguments for /bin/mv: the source marker path first, then its destination name inside the
	 * minicores directory.
	 */
	private static final String[] BROWSER = new String[] {
			"/tmp/Browser-signal-occurred",
			VAR_MINICORES + "Browser.000000000.minicore" };

	private static final String[] LUNASYSMGR = new String[] {
			"/tmp/LunaSysMgr-signal-occurred",
			VAR_MINICORES + "LunaSysMgr.000000000.minicore" };

	@Override
	protected String[] ls(INovacomDevice novacom) throws IOException,
			NovacomCrashedException {
		// Runs before listing so that renamed marker files appear in the results.
		specialFile(novacom);
		List<String> lines = new ArrayList<String>();
		try {
			for (String directory : directories) {
				lines.addAll(NovacomUtility.getFilesInDirectory(
						novacom, directory));
			}
		} catch (NovacomException e) {
			// If handleNovacomException returns without throwing, the lines gathered before the
			// failure are still returned.
			NovacomCrashedException.handleNovacomException(e, novacom);
		}
		return StringUtility.toArray(lines);
	}

	public void addDirectory(final String directory) {
		directories.add(directory);
	}



	// Moves the signal marker files into the minicores directory; failures are ignored.
	private static void specialFile(final INovacomDevice novacom) {
		try {
			NovacomUtility.run(novacom, "/bin/mv", LUNASYSMGR);
			NovacomUtility.run(novacom, "/bin/mv", BROWSER);
		} catch (Exception e) {
		}
	}
}
