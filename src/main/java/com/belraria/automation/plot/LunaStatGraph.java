/*
 * Factory methods that assemble graphs from LunaStatUtility getters: a JavaScript heap graph with
 * a size trace and a capacity trace, and an AbstractStatGraph that groups a nodes graph and an
 * open service handles graph for one app name.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.LunaStatUtility;

import java.awt.Color;

public abstract class LunaStatGraph {
	public static WebOSInfoGraph createJavaScriptHeapGraph(
			final GraphOption option) {
		WebOSInfoGraph rtv = new WebOSInfoGraph(option, "JavaScript Heap", "M");
		// Both heap traces pass false for setLimit and ignore option.setLimit, so their chart
		// styles keep the limits the plot supplied.
		rtv.addPlot(new SimpleWebOSInfoPlot(option.timeUnit, LunaStatUtility
				.getHeapSizeGetter(), Color.RED), false);
		rtv.addPlot(new SimpleWebOSInfoPlot(option.timeUnit, LunaStatUtility
				.getHeapCapacityGetter(), Color.BLUE), false);
		return rtv;
	}

	private static WebOSInfoGraph createNodesGraph(final GraphOption option,
			final String appName) {
		return new OneTraceGraph(option, appName, "nodes", LunaStatUtility
				.getNodesGetter(appName), Color.RED);
	}

	private static WebOSInfoGraph createOpenServiceHandlersGraph(
			final GraphOption option, final String appName) {
		return new OneTraceGraph(option, appName, "handles", LunaStatUtility
				.getOpenServiceHandlesGetter(appName), Color.RED);
	}

	public static AbstractStatGraph createLunaStatGraph(
			final GraphOption option, final String appName) {
		// The empty braces create an anonymous subclass that adds nothing; the nodes graph comes
		// first in the array and the handles graph second.
		return new AbstractStatGraph(new WebOSInfoGraph[] {
				createNodesGraph(option, appName),
				createOpenServiceHandlersGraph(option, appName) }) {
		};
	}
}
