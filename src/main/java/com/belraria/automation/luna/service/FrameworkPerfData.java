/*
 * Parses text log lines that carry a "{LunaSysMgrJS}:" marker into per-app, per-scene timing
 * totals. The constructor reads every non-empty line and passes it to process. process splits the
 * text after the marker: the first comma section gives the app, scene, layout count and total
 * time, the middle sections give per-container times, and the last section is kept as the URL.
 * Results go into a two-level map, app to scene name to SceneData, and each SceneData holds a map
 * from container name to Data.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.utils.StringUtility;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class FrameworkPerfData {
	/**
	 * Holds the running total and count for one container so that an average can be computed.
	 */
	public static class Data{
		public long getAverage(){
			// Integer mean. For example, add(2, 40) then add(1, 10) gives a total of 90 and a
			// count of 3, so the result is 30.
			return count == 0 ? 0 : totalTime / count; 
		}
		public int getCount(){
			return count; 
		}
		public long getTotalTime() {
			return totalTime;
		}
		public String getName(){
			return name;
		}
		private Data(String name){
			this.name = name;
		}
		/**
		 * The avg passed in is treated as a per-call time, so count times avg is added as the time
		 * spent.
		 */
		private void add(int count, int avg) {
			totalTime += count * avg;
			this.count += count;
		}
		private int count;
		private long totalTime;
		private final String name;
	}

	public static class SceneData{
		public String getName() {
			return name;
		}
		public int getLayouts() {
			return layouts;
		}
		public String getUrl() {
			return url;
		}
		/**
		 * Returns the mean of the totals added by addTotal, not their sum. For example, totals of
		 * 100 and 140 give 120.
		 */
		public long getTotalTime() {
			return count == 0 ? 0 : totalTime / count;
		}
		public Map<String, Data> getMap() {
			return map;
		}
		/**
		 * Layouts and url come from the first line seen for this scene, and later lines never
		 * change them.
		 */
		private SceneData(String name, int layouts, String url){
			this.name = name;
			this.layouts = layouts;
			this.url = url;
		}
		private void addTotal(int t) {
			totalTime += t;
			count++;
		}
		private void add(String container, int count, int time) {
			Data data = map.get(container);
			if(data == null){
				data = new Data(container);
				map.put(container, data);
			}
			data.add(count, time);
		}
		private final Map<String, Data> map = new HashMap<String, Data>();
		private final String name;
		private final String url;
		private int count;
		private long totalTime;
		private final int layouts;
	}

	public Map<String, Map<String, SceneData>> getMap() {
		return map;
	}

	/**
	 * Blank lines are skipped. A line that is not blank but lacks the marker throws from process
	 * and ends the read.
	 */
	public FrameworkPerfData(LineNumberReader lines) throws IOException{
		String line = lines.readLine();
		while(line != null){
			if(!StringUtility.nullOrEmpty(line)){
				process(line);
			}
			line = lines.readLine();
		}
	}

	private void process(String line) {
		int i = line.indexOf(LSM_MARKER);
		if(i < 0){
			throw new RuntimeException("Can't find '" + LSM_MARKER + "' in \n" + line);
		}
		try {
			// The extra +1 also skips the single character after the marker.
			line = line.substring(i + LSM_MARKER.length() + 1).trim();
			String[] sections = StringUtility.split(line, ',');
			String url = sections[sections.length - 1];
			// Fields are taken by position after splitting on ':'. For example, "A : x : 'Home : x
			// : 3 : x : 120ms" gives app A, scene Home, 3 layouts and a time of 120.
			String parts[] = StringUtility.split(sections[0], ':');
			String app = parts[0].trim();
			String scene = parseSceneName(parts[2].trim());
			int layouts = Integer.parseInt(parts[4].trim());
			String total = parts[6].trim();
			int time = Integer.parseInt(total.substring(0, total.indexOf("ms")));
			Map<String, SceneData> sceneMap = map.get(app);
			if(sceneMap == null){
				sceneMap = new HashMap<String, SceneData>();
				map.put(app, sceneMap);
			}
			SceneData sd = sceneMap.get(scene);
			if(sd == null){
				sd = new SceneData(scene, layouts, url);
				sceneMap.put(scene, sd);
			}
			sd.addTotal(time);
			
			// The first and last sections are skipped because they hold the header and the URL. A
			// section such as "list: 40ms (2)" adds a count of 2 at 40 each.
			for (int j = 1; j < sections.length - 1; j++) {
				parts = StringUtility.split(sections[j], ':');
				String container = parts[0].trim();
				String containerTime = parts[1].trim();
				i = containerTime.indexOf("ms");
				time = Integer.parseInt(containerTime.substring(0, i));
				i = containerTime.indexOf('(');
				int count = Integer.parseInt(containerTime.substring(i + 1, containerTime.indexOf(')')));
				sd.add(container, count, time);
			}
		} catch (RuntimeException e) {
			System.out.println(line);
		}
	}

	/**
	 * Returns the text after the first single quote. With no quote, indexOf gives -1, so the whole
	 * string is returned.
	 */
	private static String parseSceneName(String string) {
		int i = string.indexOf('\'');
		return string.substring(i + 1, string.length());
	}

	private final Map<String, Map<String, SceneData>> map = new HashMap<String, Map<String, SceneData>>();
	private static final String LSM_MARKER = "{LunaSysMgrJS}:";
}
