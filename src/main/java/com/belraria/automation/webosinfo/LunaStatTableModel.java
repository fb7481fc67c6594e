/*
 * Table model listing per-application Luna statistics in three columns: name, DOM node count and
 * open service handles. update replaces the row array from a WebOSInfo snapshot, filtering and
 * sorting by name when a filter is set. getRowCount and getValue read that array, so update must
 * run before any rows are read.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.NameFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class LunaStatTableModel extends WebOSTableModel {
	/**
	 * Null until update finds stats; null is reported as zero rows.
	 */
	private AbstractLunaStat.Stat[] lunaStats;
	private final NameFilter filter;
	private final Set<String> includeApps;

	public LunaStatTableModel(final NameFilter filter,
			final Set<String> appsToBeIncluded) {
		super(new ColumnObject[] { new ColumnObject<AbstractLunaStat.Stat, String>("Name",
				String.class, "") {
			@Override
			public String get(final AbstractLunaStat.Stat param) {
				return param.getName();
			}
		}, new ColumnObject<AbstractLunaStat.Stat, Integer>("DOM Nodes", Integer.class, 0) {
			@Override
			public Integer get(final AbstractLunaStat.Stat param) {
				return param.getNodes();
			}
		}, new ColumnObject<AbstractLunaStat.Stat, Integer>("Service Handlers", Integer.class,
				0) {
			@Override
			public Integer get(final AbstractLunaStat.Stat param) {
				return param.getOpenServiceHandles();
			}
		} });
		this.filter= filter;
		includeApps = appsToBeIncluded;
	}

	@Override
	public void update(final WebOSInfo roboInfo) {
		if (roboInfo.getLunaStat() == null
				|| roboInfo.getLunaStat().getAll() == null) {
			lunaStats = null;
		} else {
			if (filter != null) {
				List<AbstractLunaStat.Stat> list = new ArrayList<AbstractLunaStat.Stat>();
				for (AbstractLunaStat.Stat stat : roboInfo.getLunaStat().getAll()) {
					String name = stat.getName();
					// A stat is kept when its name is in includeApps or the filter does not match
					// it, so matching names are dropped unless included explicitly. includeApps
					// must be non-null whenever a filter is set.
					if (includeApps.contains(name) || !filter.macth(name)) {
						list.add(stat);
					}
				}
				lunaStats = list.toArray(new AbstractLunaStat.Stat[0]);
				// Only the filtered path is sorted by name; without a filter, rows keep the order
				// that getAll returns.
				Arrays.sort(lunaStats, new Comparator<AbstractLunaStat.Stat>() {
					@Override
					public int compare(final AbstractLunaStat.Stat o1, final AbstractLunaStat.Stat o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});
			} else {
				lunaStats = (roboInfo.getLunaStat().getAll().toArray(new AbstractLunaStat.Stat[0]));
			}
		}
	}

	@Override
	public int getRowCount() {
		return lunaStats == null ? 0 : lunaStats.length;
	}

	@Override
	public Object getValue(final int rowIndex, final int columnIndex) {
		// columns comes from the parent class and holds the three column objects in constructor
		// order.
		ColumnObject columnObject = columns[columnIndex];
		return columnObject.get(lunaStats[rowIndex]);
	}

}
