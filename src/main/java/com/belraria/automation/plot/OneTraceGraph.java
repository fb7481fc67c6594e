/*
 * A graph holding exactly one plot, built from either a single-value or a multi-value getter; the
 * plot is kept so callers can reach it through getPlot.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.Color;

public class OneTraceGraph extends WebOSInfoGraph {
	private final AbstractWebOSInfoPlot plot;

	public AbstractWebOSInfoPlot getPlot() {
		return plot;
	}

	public OneTraceGraph(GraphOption option, String title, String unit,
			WebOSInfo.Getter getter, Color color) {
		super(option, title, unit);
		plot = new SimpleWebOSInfoPlot(option.timeUnit, getter, color);
		// Registering the plot also adds its toggle button to the graph's label row.
		addPlot(plot, option.setLimit);

	}

	public OneTraceGraph(GraphOption option, String title, String unit,
			WebOSInfo.MultiValuesGetter getter, Color color) {
		super(option, title, unit);
		plot = new MultiValueWebOSInfoPlot(option.timeUnit, getter, color);
		addPlot(plot, option.setLimit);

	}

	/**
	 * Same as the first constructor, except that the caller's setLimit is used instead of
	 * option.setLimit.
	 */
	public OneTraceGraph(GraphOption option, String title, String unit,
			WebOSInfo.Getter getter, Color color, boolean setLimit) {
		super(option, title, unit);
		plot = new SimpleWebOSInfoPlot(option.timeUnit, getter, color);
		addPlot(plot, setLimit);
	}
}
