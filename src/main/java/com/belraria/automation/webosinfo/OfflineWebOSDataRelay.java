/*
 * Replays recorded data from a directory instead of a live device. Each getData reads the next
 * entry and copies the known perf files into a WebOSData stamped with its time. At the end of the
 * data, it stops the relay and notifies listeners. It sets the parent's buffer flag and a 0.05
 * interval, and pause and restart toggle the parent's pause state.
 */
package com.belraria.automation.webosinfo;

import com.belraria.nova.robodevice.common.RoboDeviceConstants;
import com.belraria.nova.robodevice.test.NovacomCrashedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineWebOSDataRelay extends AbstractWebOSDataRelay {

	final protected DataDirectoryReader dataDirectoryReader;

	private final File directory;

	public OfflineWebOSDataRelay(final File dir) {
		buffer = true;
		this.directory = dir;
		dataDirectoryReader = new DataDirectoryReader(dir);
		interval = 0.05f;
	}


	public static interface DataEndListener {
		void end(Exception e);
	}

	private final List<DataEndListener> listeners = new ArrayList<DataEndListener>();

	public void addDataEndListener(final DataEndListener listener) {
		listeners.add(listener);
	}

	@Override
	public void start() {
		stopOnFailure();
		super.start();
	}


	public void pause() {
		pause(true);
	}


	public void restart() {
		pause(false);
	}

	@Override
	protected IWebOSData getData() throws NovacomCrashedException, IOException {
		Exception error = null;
		DataDirectoryReader.WebOSDataMap webOSDataMap = null;
		try {
			webOSDataMap = dataDirectoryReader.getNextData();
		} catch (Exception exc) {
			error = exc;
		}
		// Both a read error and running out of data end playback. Listeners receive the exception,
		// or null at a normal end.
		if (webOSDataMap == null) {
			stop();
			for (DataEndListener listener : listeners) {
				listener.end(error);
			}
			return null;
		}
		WebOSData perfMonData = new WebOSData(webOSDataMap.time);
		// Only names in PERF_FILE_NAMES are copied; any other entries in the recorded map are
		// ignored.
		for (String name : RoboDeviceConstants.PERF_FILE_NAMES) {
			byte[] bytes = webOSDataMap.map.get(name);
			if (bytes != null) {
				perfMonData.add(name, bytes);
			}
		}
		return perfMonData;
	}


	@Override
	public File getDataDirectory() {
		return directory;
	}

	@Override
	public void forceJavaScriptGC() throws NovacomCrashedException, IOException {
	}
}
