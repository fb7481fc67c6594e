/*
 * An immutable set of chart settings: whether limits are set, whether charts are interactive, the
 * time per plotted unit, and the time axis label.
 */
package com.belraria.automation.plot;

public class GraphOption {
	public final boolean setLimit;
	public final boolean interactive;
	public final float timeUnit;
	public final String timeLabel;

	public GraphOption(boolean setLimit, boolean interactive, float timeUnit,
			String timeLabel) {
		super();
		this.setLimit = setLimit;
		this.interactive = interactive;
		this.timeUnit = timeUnit;
		this.timeLabel = timeLabel;
	}

}
