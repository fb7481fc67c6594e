/*
 * Relays live performance data from a connected device. Each getData pings the minicore monitor,
 * collects a WebOSData snapshot and writes it to the data directory on a separate thread. start
 * and stop drive both the parent relay and the info collector. zipData packs the data directory
 * together with the config and an empty marker file named from the build number and device board.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;

public class NovacomDataRelay extends AbstractWebOSDataRelay {
	private INovacomDevice novacom;

	private DataDirectoryController dataDirectoryController;

	private MinicoreMonitor minicoreMonitor;

	private WebOSInfoCollector roboInfoCollector;

	private File dataDir;

	public NovacomDataRelay(INovacomDevice novacom, File dataDir)
			throws IOException {
		this.novacom = novacom;
		this.dataDir = dataDir;
		dataDirectoryController = new DataDirectoryController(dataDir);
		minicoreMonitor = new MinicoreMonitor();
		roboInfoCollector = new WebOSInfoCollector(novacom, dataDir);
	}

	public void zipData(File file, CSIConfig config) throws IOException,
			NovacomException, JSONException {
		dataDirectoryController.zipData();
		config.save(new File(dataDir, "NovaCSI.config"));
		// The empty file's name, build number and board joined by an underscore, records the
		// source device inside the archive.
		String buildAndDevice = NovacomUtility.getBuildNumber(novacom) + "_"
				+ LunaSystemService.getDeviceBoard(novacom);
		new FileWriter(new File(dataDir, buildAndDevice)).close();
		// Zipped last so that the config and marker file written above are included.
		ZipUtility.zip(file, dataDir);
	}

	public void addListener(AbstractMinicoreMonitor.Listener listener) {
		minicoreMonitor.addListener(listener);
	}

	@Override
	protected void extra() {
		try {
			// Failures when starting the monitor are logged rather than thrown, so the relay keeps
			// running without crash monitoring.
			minicoreMonitor.start(novacom);
		} catch (Exception e) {
			Utility.log(e);
		}
	}

	@Override
	public IWebOSData getData() throws NovacomCrashedException, IOException {
		minicoreMonitor.ping(novacom);
		final WebOSData data = roboInfoCollector.getData();
		// The write runs off the calling thread, so the data is returned before it is saved. A
		// write may still be running when later snapshots are collected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dataDirectoryController.writeData(data);
			}
		}).start();
		return data;
	}

	@Override
	public void stop() {
		super.stop();
		roboInfoCollector.stop();
	}

	@Override
	public void start() {
		super.start();
		roboInfoCollector.start();
	}

	public INovacomDevice getNovacom() {
		return novacom;
	}

	@Override
	public void forceJavaScriptGC() throws NovacomCrashedException, IOException {
		try {
			NovacomUtility.forceJavaScriptGC(novacom);
		} catch (NovacomException e) {
			// Wrapped as an IOException to fit the declared exceptions; only the text from
			// toString is kept, not the cause.
			throw new IOException(e.toString());
		}
	}
}
