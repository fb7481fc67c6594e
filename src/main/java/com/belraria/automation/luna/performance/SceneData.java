/*
 * Holds one scene's name, URL and integer columns keyed by column name. The columns are kept in a
 * LinkedHashMap, so they iterate in the order they were added. getTotal reads the column named by
 * TOTAL and returns 0 when that column is absent.
 */
package com.belraria.automation.luna.performance;

import java.util.LinkedHashMap;
import java.util.Map;

public class SceneData {
	public String getName() {
		return name;
	}
	
	public String getURL() {
		return url;
	}
	
	public Map<String, Data<Integer>> getMap() {
		return map;
	}

	SceneData(final String name, final String url) {
		this.name = name;
		this.url = url;
	}
	
	public int getTotal() {
		final Data<Integer> data = map.get(TOTAL);
		
		if( data == null )
			return 0;
		
		return data.getValue();
	}
	
	public void put(Data<Integer> value) {
		// A second value with the same name replaces the first but keeps the original insertion
		// position.
		map.put(value.getName(), value);
	}
	
	public Data<Integer> get(final String key) {
		return map.get(key);
	}
	
	private final Map<String, Data<Integer>> map = new LinkedHashMap<String, Data<Integer>>();
	private final String name;
	private final String url;
	
	public static final String SCENE = "Scene";
	public static final String TOTAL = "Total";
	public static final String URL = "URL";
}
