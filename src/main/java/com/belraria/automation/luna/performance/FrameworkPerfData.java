/*
 * Parses a text log of timing lines into per-app, per-scene statistics. The constructor passes
 * every non-empty line to process, which splits it on commas. The first part carries the app,
 * scene, layout count and total time, the middle parts are named timings with an average and a
 * sample count, and the last part is the URL. Scene totals are averaged over the lines seen, while
 * each named timing keeps a count-weighted sum, so its average covers all samples.
 */
package com.belraria.automation.luna.performance;

import com.belraria.automation.utils.StringUtility;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class FrameworkPerfData {
	public static class SceneData {
		public String getName() {
			return name;
		}
		
		public int getLayouts() {
			return layouts;
		}
		
		public String getUrl() {
			return url;
		}
		
		public long getTotalTime() {
			// Mean of the totals passed to addTotal, one per parsed line for this scene; integer
			// division truncates, and a scene with no lines gives 0.
			return count == 0 ? 0 : totalTime / count;
		}
		
		public Map<String, Data> getMap() {
			return map;
		}
		
		public SceneData(String name, int layouts, String url) {
			this.name = name;
			this.layouts = layouts;
			this.url = url;
		}
		
		private void addTotal(int total) {
			totalTime += total;
			count++;
		}
		
		/**
		 * Merges timings with the same name across lines, so repeated log lines for a scene add to
		 * one Data entry.
		 */
		private void add(String name, int count, int average) {
			Data data = map.get(name);
			
			if( data == null ) {
				data = new Data(name);
				map.put(name, data);
			}
			
			data.add(count, average);
		}
	
		private final Map<String, Data> map = new HashMap<String, Data>();
		private final String name;
		private final String url;
		private final int layouts;
		private long totalTime; 
		private int count;
	}
	
	public static class Data {
		public long getAverage() {
			return count == 0 ? 0 : totalTime / count;
		}
		
		public int getCount() {
			return count;
		}
		
		public long getTotalTime() {
			return totalTime;
		}
		
		public String getName() {
			return name;
		}
		
		private Data(String name) {
			this.name = name;
		}
		
		private void add(int count, int average) {
			// Weighted by sample count: 2 samples at 10ms followed by 3 at 20ms give totalTime 80
			// and count 5, so getAverage returns 16.
			totalTime = totalTime + count * average; 
			this.count = this.count + count; 
		}
	
		private long totalTime; 
		private int count;
		private final String name;
	}
	
	public Map<String, Map<String, SceneData>> getMap() {
		return map;
	}
	
	public FrameworkPerfData(LineNumberReader reader)  throws IOException {
		String line = reader.readLine();
		
		while( line != null ) {
			if( !StringUtility.nullOrEmpty(line) ) {
				process(line);
			}
			
			line = reader.readLine();
		}
	}
	
	private void process(String line) {
		int idx = line.indexOf(LSM_MARKER);
		
		// A line without the marker throws before the try block, so it is not caught below and it
		// stops the constructor's read loop.
		if( idx < 0 )
			throw new RuntimeException("Can't find '" + LSM_MARKER + "' in \n" + line);

		try {
			line = line.substring(idx + LSM_MARKER.length() + 1).trim();

			String[] parts = StringUtility.split(line, ',');
			String url = parts[parts.length - 1];
			// Fields are taken by position on ':' splits: index 0 is the app, 2 the quoted scene,
			// 4 the layout count and 6 the total, which must contain "ms"; the other indexes are
			// not read.
			String[] strings = StringUtility.split(parts[0], ':');
			String appName = strings[0].trim();
			String sceneName = parseSceneName(strings[2].trim());
			int layouts = Integer.parseInt(strings[4].trim());
			String totalPart = strings[6].trim();
			int total = Integer.parseInt(totalPart.substring(0, totalPart.indexOf("ms")));
			
			Map<String, SceneData> sceneDataMap = map.get(appName);
			
			if( sceneDataMap == null ) {
				sceneDataMap = new HashMap<String, SceneData>();
				map.put(appName, sceneDataMap);
			}
	
			SceneData sceneData = sceneDataMap.get(sceneName);
			
			if( sceneData == null ) {
				// Layouts and URL come from the first line seen for a scene; later lines for that
				// scene only add times.
				sceneData = new SceneData(sceneName, layouts, url);
				sceneDataMap.put(sceneName, sceneData);
			}			
			
			sceneData.addTotal(total);
			
			for( int i = 1; i < parts.length - 1; i++ ) {
				strings = StringUtility.split(parts[i], ':');
				String name = strings[0].trim();
				String time = strings[1].trim();
				idx = time.indexOf("ms");
				// For a part such as "draw: 12ms (3)", the text before "ms" gives average 12 and
				// the text between the parentheses gives count 3.
				int average = Integer.parseInt(time.substring(0, idx));
				idx = time.indexOf('(');
				int count = Integer.parseInt(time.substring(idx + 1, time.indexOf(')')));
				
				sceneData.add(name, count, average);
			}
		} catch( RuntimeException e ) {
			System.out.println(line);
		}
	} // end process
	
	private static String parseSceneName(String scenePart) {
		final int idx = scenePart.indexOf('\'');
		
		// Takes the text after the first single quote and drops the last character, so "scene
		// 'main'" gives "main"; without a quote, idx is -1 and only the last character is removed.
		return scenePart.substring(idx + 1, scenePart.length() - 1);
	}
	
	private final Map<String, Map<String, SceneData>> map = new HashMap<String, Map<String, SceneData>>();
	
	private static final String LSM_MARKER = "{LunaSysMgrJS}:";
}
