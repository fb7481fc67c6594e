/*
 * Diff dialog comparing two WebOSInfo snapshots by per-application DOM node counts. It takes each
 * snapshot's LunaStat and turns each Stat into a name and node-count row. Filters and included
 * apps are passed to the parent dialog.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.NameFilter;
import com.belraria.nova.robodevice.ui.AbstractDiffDialog;

import java.util.Set;

import javax.swing.JFrame;

public class NodesDiff extends AbstractDiffDialog<AbstractLunaStat.Stat> {

	public NodesDiff(final JFrame frame, final WebOSInfo first,
			final WebOSInfo last, final NameFilter filters,
			final Set<String> includeApps) {
		super(frame, first, last, new String[] { "Application", "Nodes" }, filters, includeApps);
	}

	@Override
	protected LunaStat get(final WebOSInfo info) {
		return info.getLunaStat();
	}

	@Override
	protected WebOSStat getValue(final AbstractLunaStat.Stat item) {
		return new WebOSStat(item.getName(), (double) item.getNodes());
	}
}
