/*
 * Holds a fixed array of graphs and exposes it either raw or laid out as a grid panel, which is
 * built anew on each getPanel call.
 */
package com.belraria.automation.plot;

import com.belraria.automation.ui.UIUtility;

import javax.swing.JComponent;

public abstract class AbstractStatGraph implements StatGraph {
	private final WebOSInfoGraph[] graphs;

	protected AbstractStatGraph(WebOSInfoGraph[] graphs) {
		super();
		this.graphs = graphs;

	}

	@Override
	public WebOSInfoGraph[] getGraphs() {
		return graphs;
	}

	@Override
	public JComponent getPanel() {
		return UIUtility.createGridPanel(graphs);
	}

}
