/*
 * A one-trace graph titled System, in percent and drawn in red, that plots ProcessStatUtility's
 * total CPU getter.
 */
package com.belraria.automation.plot;

import com.belraria.automation.webosinfo.ProcessStatUtility;

import java.awt.Color;

public class SystemCPUGraph extends OneTraceGraph {
	public SystemCPUGraph(GraphOption option) {
		super(option, "System", "%", ProcessStatUtility.createTotalCPUGetter(),
				Color.RED);
	}
}
