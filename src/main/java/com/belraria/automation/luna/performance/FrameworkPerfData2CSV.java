/*
 * Turns parsed framework timing data into one CSV file per app in a directory. It adds a file
 * named after the connected device's board and build, then zips the directory beside itself. The
 * constructor first checks that every requested app name appears in the parsed data and throws
 * IOException listing any that are missing. Each CSV header is Scene, Layouts, Total, the sorted
 * union of timing names over the app's scenes, then URL, and each scene row puts its timing
 * averages in the matching columns.
 */
package com.belraria.automation.luna.performance;

import com.belraria.automation.luna.performance.FrameworkPerfData.Data;
import com.belraria.automation.luna.performance.FrameworkPerfData.SceneData;
import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FrameworkPerfData2CSV {
	public FrameworkPerfData2CSV(final File file, final String[] appList) throws IOException {
		// The file constructor parses the log, then delegates; read closes the reader even when
		// parsing throws.
		this(read(file), appList);
	}

	private static FrameworkPerfData read(final File file) throws IOException {
		LineNumberReader reader = new LineNumberReader(new FileReader(file));
		try {
			return new FrameworkPerfData(reader);
		} finally {
			Utility.close(reader);
		}
	}
	
	public FrameworkPerfData2CSV(final FrameworkPerfData perfData, final String[] appList) throws IOException {
		this.perfData = perfData;
		final Set<String> set = loadAppList(appList);
		
		// Removing the parsed app names leaves only requested apps with no data; names must match
		// exactly, including case.
		for( String name : perfData.getMap().keySet() ) {
			set.remove(name);
		}
		
		if( set.size() != 0 ) {
			String msg = "Performance data is missing in the following applications:\n";
			
			for( String app : set ) {
				msg += "\t" + app + "\n";
			}
			
			throw new IOException(msg);
		}
	}

	//Make sure the application list contains all the application we need
	private Set<String> loadAppList(final String[] appList) {
		Set<String> set = new HashSet<String>();
		
		for( String app : appList ) {
			// Null or empty entries are ignored, and duplicates collapse in the set.
			if( StringUtility.nullOrEmpty(app) )
				continue;
			
			set.add(app);
		}
		
		return set;
	}

	public void convert(final File directory) throws IOException, NovacomException {
		Utility.mkdirs(directory);
		System.out.println("Start to write csv files");
		// The build file is written before any CSV, so the device must be reachable first; its
		// name also becomes the prefix of the zip name.
		String buildFile = writeBuildFile(directory);
		final Map<String, Map<String, SceneData>> map = perfData.getMap();
		File file;

		for( Map.Entry<String, Map<String, SceneData>> entry : map.entrySet() ) {
			file = new File(directory, entry.getKey() + ".csv");
			
			try {
				PrintWriter writer = new PrintWriter(new FileWriter(file));
				print(writer, entry.getValue());
				Utility.close(writer);
				System.out.println("Done writing " + Utility.getAbsolutePath(file));
			} catch( IOException exc ) {
				System.out.println("Can't create file: " + Utility.getAbsolutePath(file));
				// Rethrowing stops the conversion; CSV files already written stay in the
				// directory, and no zip is made.
				throw exc;
			}
		}
		
		// The zip is written to the parent directory: board "ABC", build 1234 and directory "out"
		// give "ABC-1234-out.zip".
		final File output = new File(directory.getParentFile(), buildFile + "-" +
				directory.getName() + ".zip");
		ZipUtility.zip(output, directory);
	}
	
	private String writeBuildFile(final File directory) throws IOException, NovacomException {
		// The target device comes from the "device" system property.
		INovacomDevice novacom = NovacomUtility.connect(System.getProperty("device"));
		final String buildFile = getDevice(novacom) + "-" + NovacomUtility.getBuildNumber(novacom);
		File file = new File(directory, buildFile);
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		writer.println(buildFile);
		Utility.close(writer);
		return buildFile;
	}
	
	
	private String getDevice(INovacomDevice novacom) throws IOException, NovacomException {
		String board = LunaSystemService.getDeviceBoard(novacom);
		// Cuts the board name at its first dash, upper-cases it and replaces '+' with "Plus", so
		// "abc+-x1" gives "ABCPlus". The result has no dash, which lets BuildData split the build
		// file name at its first dash.
		int idx = board.indexOf('-');
		
		if( idx > 0 ) {
			board = board.substring(0, idx);
		}
		
		return board.toUpperCase().replace("+", "Plus");
	}
	
	private void print(final PrintWriter writer, final Map<String, SceneData> map) {
		final Set<String> keys = getKeys(map);
		printKeys(writer, keys);
		// Maps each timing name to its column index; keys is the same sorted set printKeys just
		// wrote, so header and values stay aligned.
		final Map<String, Integer> keySet = getKeySet(keys);
		
		for( SceneData sceneData : map.values() ) {
			printSceneData(writer, keySet, sceneData);
		}
	}
	
	private void printData(final PrintWriter writer, final Map<String, Integer> keySet, final Map<String, Data> map) {
		// One slot per timing column; a timing the scene lacks stays 0. Each value is followed by
		// a comma, so the URL lands in the last column.
		final long[] values = new long[keySet.size()];
		
		for( Data data : map.values() ) {
			values[keySet.get(data.getName())] = data.getAverage(); 
		}
		
		for( long v : values ) {
			writer.print("" + v + COMMA);
		}
	}
	
	private Map<String, Integer> getKeySet(final Set<String> keys) {
		Map<String, Integer> keySet = new HashMap<String, Integer>();
		int idx = 0;
		
		for( String key : keys ) {
			// Indexes are assigned from 0 in the set's iteration order, which is alphabetical for
			// the TreeSet from getKeys.
			keySet.put(key, idx++);
		}		

		return keySet;
	}
	
	private void printSceneData(final PrintWriter writer, final Map<String, Integer> keySet, final SceneData sceneData) {
		// Name, layouts and total are written unquoted, matching the first three header columns.
		writer.print(sceneData.getName() + COMMA);
		writer.print("" + sceneData.getLayouts() + COMMA);
		writer.print("" + sceneData.getTotalTime() + COMMA);
		printData(writer, keySet, sceneData.getMap());
		writer.println(sceneData.getUrl());
	}
	
	private void printKeys(final PrintWriter writer, final Set<String> keys) {
		writer.print("Scene" + COMMA);
		writer.print("Layouts" + COMMA);
		writer.print("Total" + COMMA);

		for( String key : keys ) {
			writer.print(key + COMMA);
		}
		
		writer.println("URL");
	}
	
	private Set<String> getKeys(final Map<String, SceneData> map) {
		Set<String> keys = new TreeSet<String>();
		
		for( SceneData sceneData : map.values() ) {
			keys.addAll(sceneData.getMap().keySet());
		}
		
		return keys;
	}
	
	private final FrameworkPerfData perfData;
	
	private static final char COMMA = ',';
}
