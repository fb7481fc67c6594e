/*
 * A plot that adds one point per sample: the sample's timestamp against the getter's value. A
 * sample whose getter throws IOException is skipped without adding a point.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.Color;
import java.io.IOException;

public class SimpleWebOSInfoPlot extends AbstractWebOSInfoPlot {
	private WebOSInfo.Getter getter;

	public SimpleWebOSInfoPlot(float timeUnit, WebOSInfo.Getter getter, Color color) {
		super(timeUnit, getter, color);
		this.getter = getter;
	}

	@Override
	public void add(WebOSInfo webOSInfo) {
		try {
			addPoint(webOSInfo.getTimestamp(), getter.getValue(webOSInfo));
		} catch (IOException ignore) {

		}
	}
}
