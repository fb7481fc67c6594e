/*
 * Counts, for each known app id, how many LunaStat entries have a URL that contains the id after
 * its first character. APPS is built and sorted once for all instances.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.StringUtility;
import com.belraria.nova.robodevice.common.RoboDeviceConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlCounters {

	private final Map<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * The headless app list minus two entries plus the listed apps, sorted; getApps hands out this
	 * same array.
	 */
	private static final String[] APPS;
	static {
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(RoboDeviceConstants.HEADLESS_APPS));
		list.remove("com.belraria.launcher");
		list.remove("com.belraria.systemui");
		list.add("luna-systemui");
		list.add("com.belraria.app.musicplayer");
		list.add("com.belraria.app.videoplayer");
		list.add("com.belraria.app.clock");
		list.add("com.belraria.app.photos");
		list.add("com.belraria.app.maps");
		list.add("com.belraria.app.youtube");
		APPS = StringUtility.toArray(list);
		Arrays.sort(APPS);
	}

	UrlCounters(LunaStat stat) {
		for (String name : APPS) {
			map.put(name, 0);
		}
		for (AbstractLunaStat.Stat element : stat.getList()) {
			String url = element.getUrl();
			for (String name : APPS) {
				// indexOf > 0 rejects both a miss (-1) and a match at position 0; one URL can
				// count for several ids when one id is contained in another.
				if (url.indexOf(name) > 0) {
					map.put(name, map.get(name) + 1);
				}
			}
		}
	}

	public static String[] getApps() {
		return APPS;
	}

	/**
	 * Accepts only names from getApps; for any other name map.get returns null, and unboxing it
	 * throws NullPointerException.
	 */
	public int get(String name) {
		return map.get(name);
	}

}
