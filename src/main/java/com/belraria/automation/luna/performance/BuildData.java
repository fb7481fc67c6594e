/*
 * Builds one device build's data from a zip archive, which is unpacked into a temporary directory.
 * Every ".csv" entry becomes an AppData, and a non-CSV file named "device-build" supplies the
 * device and the build number. Apps are keyed by lower-cased app name in a TreeMap. Builds order
 * by a normalised build number so they can be held in the TreeSet that groups builds per device.
 */
package com.belraria.automation.luna.performance;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BuildData implements Comparable<BuildData> {
	public static BuildData cteateData(final File zipFile) throws IOException {
		final File dir = Utility.createTempDir("data-", ".tmp");

		try {
			String device = null;
			int buildNumber = 0;
			
			ZipUtility.unzip(zipFile, dir);
			Set<File> files = new HashSet<File>();
			int idx;
		
			for( File file : dir.listFiles() ) {
				String name = file.getName();
				
				if( name.endsWith(".csv") ) {
					files.add(file);
				} else {
					// When several non-CSV files contain a dash, the last one listed wins, and
					// listFiles gives no fixed order; text after the dash that is not an integer
					// throws NumberFormatException.
					idx = name.indexOf('-');
		
					if( idx > 0 ) {
						device = name.substring(0, idx).trim();
						buildNumber = Integer.parseInt(name.substring(idx + 1).trim()); 
					}
				}
			}
			
			// device stays null when no file name has a dash after its first character, so the
			// archive is rejected here.
			if( StringUtility.nullOrEmpty(device) )
				throw new IOException("Can't find device-build file");
			
			return create(device, buildNumber, files);
		} finally {
			// Runs whether parsing succeeds or throws; AppData has already read every line into
			// memory by this point.
			Utility.recursiveDelete(dir);
		}
	}
	
	private static BuildData create(String device, int buildNumber, Set<File> files) throws IOException {
		final BuildData buildData = new BuildData(device, buildNumber);
		AppData appData;
		
		for( File file : files ) {
			appData = AppData.read(buildNumber, file); 
			buildData.map.put(appData.getAppName().toLowerCase(), appData);
		}
		
		return buildData;
	}
	
	@Override
	public int compareTo(BuildData o) {
		return mainNumber - o.mainNumber;
	}
	
	public int getBuildNumber() {
		return buildNumber;
	}
	public String getDevice() {
		return device;
	}
	
	public Map<String, AppData> getMap() {
		return map;
	}
	
	private BuildData(String device, int buildNumber) {
		this.device = device.toUpperCase();
		this.buildNumber = buildNumber;
		// Numbers below 13000 get 13000 added before comparing, so 250 ranks as 13250, after
		// 13100. compareTo uses only this value, so two builds with the same value compare equal
		// and a TreeSet keeps just one of them.
		this.mainNumber = buildNumber < 13000 ? buildNumber + 13000 : buildNumber;
	}
	
	private final Map<String, AppData> map = new TreeMap<String, AppData>();
	private final int buildNumber;
	private final String device;
	private final int mainNumber;
}
