/*
 * Holds one named, colored data series. Subclasses turn each WebOSInfo sample into points through
 * addPoint. addPoint measures each timestamp from a start time shared by all plots, divides it by
 * timeUnit, and widens the min/max range with the value.
 */
package com.belraria.automation.plot;

import com.belraria.automation.common.MinMax;
import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Map;

import net.quies.math.plot.ChartStyle;
import net.quies.math.plot.Function;

abstract class AbstractWebOSInfoPlot {
	private final float timeUnit;// how much time equals to one unit
									// of plotting
	private final String name;
	private Function function;
	private final ChartStyle style;
	protected MinMax minMax;
	private final Color color;

	public String getName() {
		return name;
	}

	protected AbstractWebOSInfoPlot(float timeUnit, WebOSInfo.IGetter getter, Color color) {
		super();
		this.color = color;
		minMax = new MinMax();
		style = new ChartStyle();
		style.setPaint(color);
		name = getter.getName();
		function = new Function(name);
		this.timeUnit = timeUnit;
	}

	abstract public void add(WebOSInfo webOSInfo);

	public Map<BigDecimal, BigDecimal> getMap() {
		return function.getMap();

	}

	public Color getColor() {
		return color;
	}

	public MinMax getMinMax() {
		return minMax;
	}

	public void setVisible(boolean visible) {
		function.setVisiable(visible);

	}

	public Function getFunction() {
		return function;
	}

	public ChartStyle getStyle() {
		return style;
	}

	protected void addPoint(long timestamp, double value) {
		// The first point plotted by any plot fixes the shared start time at its own timestamp, so
		// that point lands at x = 0.
		if (AbstractWebOSMonitor.startTime < 0) {
			AbstractWebOSMonitor.startTime = timestamp;
		}
		// For example, with a start of 10000, a timestamp of 12500 and a timeUnit of 1000, the
		// difference of 2500 is divided in float arithmetic to give x = 2.5.
		long time = timestamp - AbstractWebOSMonitor.startTime;
		// Samples older than the shared start time are dropped and leave minMax unchanged.
		if (time >= 0) {
			function.addPoint(new BigDecimal(time / timeUnit), new BigDecimal(
					value));
			minMax.update(value);
		}
	}
}
