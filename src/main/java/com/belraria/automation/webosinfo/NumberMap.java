/*
 * Reads fixed JTop counters from an integer-keyed map as ints: objects and bytes allocated and
 * owned, and user and kernel time.
 */
package com.belraria.automation.webosinfo;

import java.util.Map;

class NumberMap {
	protected Map<Integer, Integer> map;

	NumberMap(final Map<Integer, Integer> map) {
		this.map = map;
	}

	public int getObjectsAllocated() {
		return getNumber(JTop.OBJECT_ALLOCATED_KEY);
	}



	public int getObjectsOwned() {
		return getNumber(JTop.OBJECT_OWNED_KEY);
	}



	public int getBytesOwned() {
		return getNumber(JTop.BYTES_OWNED_KEY);
	}



	public int getBytesAllocated() {
		return getNumber(JTop.BYTES_ALLOCATED_KEY);
	}



	public int getUserTime() {
		return getNumber(JTop.USER_KEY);
	}



	public int getKernelTime() {
		return getNumber(JTop.KERNAL_KEY);
	}


	/**
	 * Throws NullPointerException when the key is absent from the map.
	 */
	private int getNumber(final Integer key) {
		return map.get(key).intValue();
	}
}
