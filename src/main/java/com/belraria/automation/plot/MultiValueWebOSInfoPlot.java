/*
 * A plot that adds several points per sample: the multi-value getter returns keyed values, and
 * each becomes one point with its key on the x axis and its value on the y axis.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.MultiValues;
import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

public class MultiValueWebOSInfoPlot extends AbstractWebOSInfoPlot {
	private WebOSInfo.MultiValuesGetter getter;

	protected MultiValueWebOSInfoPlot(float timeUnit, WebOSInfo.MultiValuesGetter getter,
			Color color) {
		super(timeUnit, getter, color);
		this.getter = getter;
	}

	@Override
	public void add(WebOSInfo webOSInfo) {
		try {
			// If the getter throws IOException, the sample adds no points and is skipped silently.
			List<MultiValues.Value> values = getter.getValues(webOSInfo);
			for (MultiValues.Value value : values) {
				addPoint(value.getKey().longValue(), value.getValue().intValue());
			}
		} catch (IOException ignore) {

		}
	}
}
