/*
 * A WebOS table whose rows come from a LunaStatTableModel built with the given name filter and the
 * apps that are always included.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.NameFilter;

import java.util.Set;

public class LunaStatTable extends WebOSTable {

	public LunaStatTable(final NameFilter filter, final Set<String> includeApps) {
		super(new LunaStatTableModel(filter, includeApps));
	}
}
