/*
 * A source of a list of values, each pairing a Long key with an Integer value through Pair.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Pair;

import java.util.List;

public interface MultiValues {
	List<Value> getValues();

	class Value extends Pair<Long, Integer> {

		public Value(final Long key, final Integer value) {
			super(key, value);
		}

	}
}
