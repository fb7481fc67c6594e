/*
 * Loads one per-app CSV file into scene records keyed by scene name. read strips a ".csv" suffix
 * from the file name to get the app name and passes the lines to the constructor. The constructor
 * treats the first line as column headers and turns each later line into a SceneData whose middle
 * columns become integer Data entries named after their header. The map is a TreeMap, so scenes
 * iterate in name order, and a repeated scene name replaces the earlier row.
 */
package com.belraria.automation.luna.performance;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class AppData {
	public String getAppName() {
		return appName;
	}
	static AppData read(int buildNumber, File file) throws IOException {
		final String[] lines = Utility.readAll(file);
		String name = file.getName();
		// The suffix is searched case-insensitively, so "Calc.CSV" also yields "Calc"; with idx >
		// 0, a file named just ".csv" keeps its whole name.
		final int idx = name.toLowerCase().indexOf(".csv");
		
		if( idx > 0 )
			name = name.substring(0, idx);
		
		return new AppData(buildNumber, name, lines);
	}
	
	AppData(final int buildNumber, final String appName, final String[] lines) {
		this.appName = appName;
		int idx = appName.lastIndexOf('.');
		// Keeps the part after the last dot, e.g. "com.belraria.app.phone" gives "phone". A name
		// without a dot is kept whole.
		this.simpleName = idx > 0 ? appName.substring(idx + 1) : appName;
		
		//First line is header 
		final String[] columnNames = StringUtility.split(lines[0], COMMA);
		SceneData sceneData;
		String[] values;
		String name;
		
		for( int i = 1; i < lines.length; i++ ) {
			String line = lines[i];
			
			if( StringUtility.nullOrEmpty(line) )
				continue;
			
			values = StringUtility.split(line, COMMA);
			//First column is the scene name
			name = values[0].trim().replace("'", "");
			// The last column is kept as the scene URL and is never parsed as a number, so the
			// loop below covers only columns 1 to length-2; a two-column row gets no data entries.
			sceneData = new SceneData(name, values[values.length - 1].trim());
			map.put(name, sceneData);

			for( int j = 1; j < values.length - 1; j++ ) {
				// Values are matched to headers by position and must parse as int, otherwise
				// NumberFormatException ends the whole read; a row longer than the header throws
				// ArrayIndexOutOfBoundsException.
				sceneData.put(Data.createIntegerData(columnNames[j], Integer.parseInt(values[j])));
			}
		}
	}
	
	/**
	 * Subtracts every entry except "Total" from the Total value; a negative remainder means the
	 * parts add up to more than the total, and this is only printed.
	 */
	private void checkTotal(int buildNumber, SceneData sceneData) {
		int total = sceneData.getTotal();
		
		for( final Data<Integer> data : sceneData.getMap().values() ) {
			if( !"Total".equals(data.getName()) ) {
				total = total - data.getValue();
			}
		}
		
		if( total < 0 ) {
			System.out.println("Total is smaller than the sum in " + sceneData.getName() + " of " + appName + " in build " + buildNumber);
		}
	}
	
	public Map<String, SceneData> getMap() {
		return map;
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	private final Map<String, SceneData> map = new TreeMap<String, SceneData>();
	private final String appName;
	private final String simpleName;
	
	private static final char COMMA = ',';
}
