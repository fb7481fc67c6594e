/*
 * Holds the tool's settings (a chart directory, a print interval, and sets of application, process
 * and graph names) and reads or writes them as one JSON object in a file. load starts from
 * defaults and overwrites only the keys present. save always writes the interval and writes the
 * other keys only when they hold something, so empty sets and a blank directory are simply left
 * out.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CSIConfig {
	public static final String CONFIG_FILE_NAME = "NovaCSI.config";

	private String chartDirectory;
	private static final String CHART_DIRECTORY = "chartDirectory";

	private static final String PRINT_INTERVAL = "printInterval";
	private int printInterval = 5;

	private static final String APPLICATIONS = "Applications";
	private static final String PROCESSES = "Processes";
	private static final String GRAPH_NAMES = "GraphNames";

	/**
	 * Applications and processes are kept sorted and written in that order, while graph names are
	 * unordered. All three sets drop duplicates.
	 */
	private final Set<String> apps = new TreeSet<String>();
	private final Set<String> processes = new TreeSet<String>();
	private final Set<String> graphNames = new HashSet<String>();

	public static CSIConfig load(File file) throws JSONException, IOException {
		CSIConfig config = new CSIConfig();
		JSONObject json = new JSONObject(new String(Utility.readWhole(file)));
		if (json.has(CHART_DIRECTORY)) {
			// Trimmed on load but not by setChartDirectory.
			config.chartDirectory = json.getString(CHART_DIRECTORY).trim();
		}
		if (json.has(PRINT_INTERVAL)) {
			config.printInterval = json.getInt(PRINT_INTERVAL);
		}
		if (json.has(APPLICATIONS)) {
			config.addApps(JSONUtility.toStringArray(json.getJSONArray(APPLICATIONS)));
		}
		if (json.has(PROCESSES)) {
			config.addProcesses(JSONUtility.toStringArray(json.getJSONArray(PROCESSES)));
		}
		if (json.has(GRAPH_NAMES)) {
			config.addGraphNames(JSONUtility.toStringArray(json.getJSONArray(GRAPH_NAMES)));
		}
		return config;
	}

	public void save(File file) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		// A null or empty directory is left out, so loading the file leaves it null.
		if (!StringUtility.nullOrEmpty(chartDirectory)) {
			json.put(CHART_DIRECTORY, chartDirectory);
		}
		json.put(PRINT_INTERVAL, printInterval);
		if (apps.size() > 0) {
			json.put(APPLICATIONS, JSONUtility.toJSONArray(getApps()));
		}
		if (processes.size() > 0) {
			json.put(PROCESSES, JSONUtility.toJSONArray(getProcesses()));
		}
		if (graphNames.size() > 0) {
			json.put(GRAPH_NAMES, JSONUtility.toJSONArray(getGraphNames()));
		}
		Utility.write(json.toString().getBytes(), file);
	}

	/**
	 * This method and the two below add to the names already held rather than replacing them, and
	 * they ignore null.
	 */
	public void addGraphNames(String[] graphNames) {
		if (graphNames != null) {
			this.graphNames.addAll(Arrays.asList(graphNames));
		}
	}

	public void addApps(String[] apps) {
		if (apps != null) {
			this.apps.addAll(Arrays.asList(apps));
		}
	}

	public void addProcesses(String[] processes) {
		if (processes != null) {
			this.processes.addAll(Arrays.asList(processes));
		}
	}

	public String getChartDirectory() {
		return chartDirectory;
	}

	public void setChartDirectory(String chartDirectory) {
		this.chartDirectory = chartDirectory;
	}

	public int getPrintInterval() {
		return printInterval;
	}

	public void setPrintInterval(int printInterval) {
		this.printInterval = printInterval;
	}

	public String[] getApps() {
		return StringUtility.toArray(apps);
	}

	public String[] getProcesses() {
		return StringUtility.toArray(processes);
	}

	public String[] getGraphNames() {
		return StringUtility.toArray(graphNames);
	}

}
