/*
 * A group of graphs that exposes its Swing panel and its graph array.
 */
package com.belraria.automation.plot;

import javax.swing.JComponent;

public interface StatGraph {
	public JComponent getPanel();

	public WebOSInfoGraph[] getGraphs();
}
