/*
 * Keys are lower-cased, so lookups ignore case and a repeated name replaces the earlier entry.
 */
package com.belraria.automation.webosinfo;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map from process name to Stat
 */
public abstract class StatMap<T> {

	protected void add(String name, T stat) {
		map.put(name.toLowerCase(), stat);
	}

	public T get(String name) {
		return map.get(name.toLowerCase());
	}

	/**
	 * Values come back in sorted order of their lower-cased names.
	 */
	public Collection<T> getAll() {
		return map.values();
	}

	private Map<String, T> map = new TreeMap<String, T>();
}
