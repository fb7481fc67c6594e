/*
 * A base for a titled tab of graphs. Subclasses build the tabbed pane and lay out its split panes.
 * addUpdates registers each graph twice: as an Updater that receives samples, and in a lookup map
 * under a normalized name.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.Updater;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

public abstract class AbstractInfoTab {
	public static final Color[] BASE_COLORS = new Color[] { Color.RED,
			Color.MAGENTA.darker(), Color.BLUE, Color.DARK_GRAY,
			Color.YELLOW.darker(), Color.GREEN, Color.ORANGE,
			Color.CYAN.darker(), Color.MAGENTA, Color.GRAY, Color.CYAN,
			Color.BLACK, Color.GREEN.darker(), Color.ORANGE.darker() };

	/**
	 * Cycles through the 14 base colors, so i = 15 gives index 1, the darker magenta. It expects i
	 * to be zero or more.
	 */
	public static Color pickColor(int i) {
		return BASE_COLORS[i % BASE_COLORS.length];
	}

	protected final GraphOption option;
	protected final List<Updater> updaters;

	private final String title;
	private final Map<String, WebOSInfoGraph> graphMap;

	protected AbstractInfoTab(GraphOption option, String title) {
		this.title = title;
		this.option = option;
		this.updaters = new ArrayList<Updater>();
		this.graphMap = new HashMap<String, WebOSInfoGraph>();
	}

	public abstract JTabbedPane createTab();

	public abstract void adjustSplitPanes();

	public List<Updater> getUpdaters() {
		return updaters;
	}

	public String getTitle() {
		return title;
	}

	public void addUpdates(WebOSInfoGraph[] infoGraphs) {
		for (WebOSInfoGraph graph : infoGraphs) {
			// Every graph becomes an updater, even when its map key collides with an earlier one.
			updaters.add(graph);
			// For example, a tab titled "CPU" holding a OneTraceGraph titled "Load Avg" with the
			// plot "user" gets the key "CPU-Load Avg-user", which is stored as "cpu-loadavg-user".
			String key = title + "-" + graph.getTitle();
			if (graph instanceof OneTraceGraph) {
				key += "-" + ((OneTraceGraph) graph).getPlot().getName();
			}
			// On a duplicate key the later graph replaces the earlier one in the map only.
			graphMap.put(key.toLowerCase().replace(" ", ""), graph);
		}
	}

	public Map<String, WebOSInfoGraph> getGraphMap() {
		return graphMap;
	}
}
