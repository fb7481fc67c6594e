package com.belraria.automation.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Name filter. It has a group of name matches. When a string starts with
 * any one of the matches, name filter returns true.
 */
public class NameFilter {

	private final String[] filters;

	/**
	 * Construct name filter with string list.
	 * 
	 * @param filters Filter list.
	 */
	public NameFilter(String[] filters) {
		// Stored trimmed and lower-cased, with null or empty entries dropped; a null array gives
		// no filters.
		this.filters = toLowerCase(filters);
	}

	/**
	 * Tests whether a string begins with any of filters. Result is returned.
	 * 
	 * @param name String.
	 * @return <code>true</code> if the given string starts with one of filters;
	 *         <code>false</code> otherwise.
	 */
	public boolean macth(String name) {
		// Null or empty names never match.
		if (StringUtility.nullOrEmpty(name))
			return false;

		for (int i = 0; i < filters.length; i++) {
			String filter = filters[i];
			
			// Case-insensitive prefix match; the name is not trimmed, so " foo" does not match
			// filter "foo".
			if (name.toLowerCase().startsWith(filter))
				return true;
		}

		return false;
	}

	public static String[] toLowerCase(String[] filters) {
		List<String> list = new ArrayList<String>();

		for (int i = 0; filters != null && i < filters.length; i++) {
			String filter = filters[i];
			if (StringUtility.nullOrEmpty(filter))
				continue;

			list.add(filter.trim().toLowerCase());
		}

		return StringUtility.toArray(list);
	}
}
