/*
 * Reads an archive of build archives: each entry of the outer zip is passed to BuildData. Builds
 * are grouped per device in a TreeMap, so createData returns devices in name order. Within a
 * device, builds are held in a TreeSet ordered by BuildData.compareTo, so getBuilds returns them
 * sorted by normalised build number.
 */
package com.belraria.automation.luna.performance;

import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PerfCSVData {
	public static PerfCSVData[] createData(final File zipFile) throws IOException {
		final File dir = Utility.createTempDir("data-", ".tmp");

		try {
			ZipUtility.unzip(zipFile, dir);
			final File[] files = dir.listFiles();
			final Map<String, PerfCSVData> map = new TreeMap<String, PerfCSVData>();
			String device;
			BuildData buildData;
			PerfCSVData data;
			
			for( File file : files ) {
				// Each entry of the outer archive must itself be a zip holding a device-build
				// file; any IOException ends the whole read, and the temporary directory is still
				// removed.
				buildData = BuildData.cteateData(file);
				device = buildData.getDevice();
				data = map.get(device);
				
				if( data == null ) {
					data = new PerfCSVData(device);
					map.put(device, data);
				}
				
				data.builds.add(buildData);
			}
			
			return map.values().toArray(new PerfCSVData[0]);
		} finally {
			Utility.recursiveDelete(dir);
		}
	}
	
	public BuildData[] getBuilds() {
		// The shared empty array only supplies the element type; a non-empty set returns a newly
		// allocated array.
		return builds.toArray(BUILD_DATA);
	}
	
	public String getDevice() {
		return device;
	}
	
	private PerfCSVData(String device) {
		this.device = device;
	}
	
	public static void main(String[] args) throws IOException {
		// Prints the device count and the build numbers of the second device; with fewer than two
		// devices, data[1] throws ArrayIndexOutOfBoundsException.
		PerfCSVData[] data = createData(new File("/home/jdoe/Desktop/tmp/all.zip"));
		System.out.println(data.length);
		
		for( BuildData buildData : data[1].getBuilds() ) {
			System.out.println(buildData.getBuildNumber());
		}
	}
	
	private final Set<BuildData> builds = new TreeSet<BuildData>();
	private final String device;
	private static final BuildData[] BUILD_DATA = new BuildData[0];
}
