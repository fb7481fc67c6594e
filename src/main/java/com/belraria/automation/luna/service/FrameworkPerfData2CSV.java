/*
 * Writes the parsed performance data as one CSV file per app, together with a file named after the
 * build, and zips the output folder. Construction checks that every app in APPS has data and
 * otherwise prints the missing ones and exits the process. convert first asks the connected device
 * for its type and build number, then writes each app's CSV. Column order comes from a sorted set
 * of all container names in that app, so every row lines up with the header.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.luna.service.FrameworkPerfData.Data;
import com.belraria.automation.luna.service.FrameworkPerfData.SceneData;
import com.belraria.automation.test.NovacomUtility;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

public class FrameworkPerfData2CSV {
	public FrameworkPerfData2CSV(File file) throws IOException {
		// The file is fully read and closed before the checking constructor runs.
		this(read(file));
	}
	private static FrameworkPerfData read(File file) throws IOException {
		LineNumberReader reader = new LineNumberReader(new FileReader(file));
		try {
			return new FrameworkPerfData(reader);
		} finally {
			Utility.close(reader);
		}
	}
	public FrameworkPerfData2CSV(FrameworkPerfData data) {
		perfData = data;
		Set<String> apps = new HashSet<String>();
		apps.addAll(Arrays.asList(APPS));
		Set<String> keys = data.getMap().keySet();
		for(String key : keys){
			apps.remove(key);
		}
		// Any expected app with no data stops the JVM with status 1 instead of throwing.
		if(apps.size() != 0){
			System.out.println("Performance data is missing in the following applications:");
			for(String key : apps){
				System.out.println("\t" + key);
			}
			System.exit(1);
		}
	}
	public void convert(File out) throws IOException, NovacomException {
		Utility.mkdirs(out);
		// This runs before any CSV is written, so a device connection is needed even to convert
		// files.
		String build = writeBuildFile(out);
		Map<String, Map<String, SceneData>> map = perfData.getMap();
		for(Entry<String, Map<String, SceneData>> entry : map.entrySet()){
			File file = new File(out, entry.getKey() + ".csv");
			// An IOException for one app is printed, and the other apps are still written.
			try {
				PrintWriter pw = new PrintWriter(new FileWriter(file));
				print(pw, entry.getValue());
				Utility.close(pw);
			} catch (IOException e) {
				System.out.println("Can't create file: " + Utility.getAbsolutePath(file));
			} 
		}
		// The zip goes next to the output folder. For example, build "X-12" and folder "out" give
		// "X-12-out.zip".
		File zip = new File(out.getParentFile(), build + "-" + out.getName() + ".zip");
		ZipUtility.zip(zip, out);
	}
	private static final String[] APPS = new String[] {
		"com.belraria.app.phone",
		"com.belraria.app.photos",
		"com.belraria.app.messaging",
		"com.belraria.app.videoplayer",
		"com.belraria.app.camera",
		"com.belraria.app.musicplayer",
		"com.belraria.app.calculator",
		"com.belraria.app.calendar",
		"com.belraria.app.browser",
		"com.belraria.app.youtube",
		"com.belraria.app.contacts",
		"com.belraria.app.email",
	};
	private String writeBuildFile(File out) throws IOException, NovacomException {
		INovacomDevice device = NovacomUtility.connect(null);
		DeviceType type = DeviceType.convertDevice(device);
		String build = type.name() + "-" + NovacomUtility.getBuildNumber(device);
		File file = new File(out, build);
		PrintWriter pw = new PrintWriter(new FileWriter(file));
		pw.println(build);
		Utility.close(pw);
		return build;
	}
	private void print(PrintWriter pw, Map<String, SceneData> map) {
		Set<String> keySet = getKeys(map);
		printKeys(pw, keySet);
		// Both the header and the row indexes come from the same TreeSet, so container columns
		// appear in the same sorted order.
		Map<String, Integer> keyMap = getKeySet(keySet);
		for(SceneData sceneData : map.values()){
			printSceneData(pw, keyMap, sceneData);
		}
	}
	private void printData(PrintWriter pw, Map<String, Integer> keyMap,	Map<String, Data> info) {
		// Containers that a scene lacks stay 0 in their column.
		long[] data = new long[keyMap.size()];
		for(Data d : info.values()){
			int i = keyMap.get(d.getName());
			data[i] = d.getAverage();
		}
		for(long l : data){
			pw.print(l + ",");
		}
	}
	private Map<String, Integer> getKeySet(Set<String> keySet) {
		Map<String, Integer> keyMap = new HashMap<String, Integer>();
		int i = 0;
		for(String key : keySet){
			keyMap.put(key, i++);
		}
		return keyMap;
	}
	/**
	 * One row holds the name, layouts, mean total, the container averages, and then the URL as the
	 * last column without a trailing comma.
	 */
	private void printSceneData(PrintWriter pw, Map<String, Integer> keyMap, SceneData sceneData) {
		pw.print(sceneData.getName() + ",");
		pw.print(sceneData.getLayouts() + ",");
		pw.print(sceneData.getTotalTime() + ",");
		printData(pw, keyMap, sceneData.getMap());
		pw.println(sceneData.getUrl());
	}
	private void printKeys(PrintWriter pw, Set<String> keySet) {
		pw.print("Scene,Layouts,Total,");
		for(String key: keySet){
			pw.print(key + ",");
		}
		pw.println("URL");
	}
	private Set<String> getKeys(Map<String, SceneData> map) {
		Set<String> keySet = new TreeSet<String>();
		for(SceneData sceneData: map.values()){
			keySet.addAll(sceneData.getMap().keySet());
		}
		return keySet;
	}
	final private FrameworkPerfData perfData;
}
