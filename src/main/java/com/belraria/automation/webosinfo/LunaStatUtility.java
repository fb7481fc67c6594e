/*
 * Supplies WebOSInfo.Getter instances that read chart values from a snapshot's Luna statistics.
 * These cover heap size and capacity in mebibytes, plus per-application DOM node and service
 * handle counts. The per-application getters look up the app by name and return 0 when the stats
 * or the app entry is absent. The heap getters read the stats directly.
 */
package com.belraria.automation.webosinfo;

import java.io.IOException;

public abstract class LunaStatUtility {

	public static final String JAVA_SCRIPT_HEAP = "Heap Size";
	public static final String JAVA_SCRIPT_CAPACITY = "Heap Capacity";

	/**
	 * Bytes per mebibyte; for example, a heap of 3,145,728 bytes is reported as 3.0.
	 */
	public static final double UNIT = 1024 * 1024;


	public static WebOSInfo.Getter getHeapCapacityGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public String getName() {
				return JAVA_SCRIPT_CAPACITY;
			}

			@Override
			public double getValue(final WebOSInfo roboInfo) throws IOException {
				return roboInfo.getLunaStat().getHeapCapacity() / UNIT;
			}
		};
	}

	public static WebOSInfo.Getter getHeapSizeGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public String getName() {
				return JAVA_SCRIPT_HEAP;
			}

			@Override
			public double getValue(final WebOSInfo roboInfo) throws IOException {
				return roboInfo.getLunaStat().getHeapSize() / UNIT;
			}
		};
	}

	private static final String OPEN_SERVICE_HANDLES = "Total Open Service Handles";

	public static WebOSInfo.Getter getOpenServiceHandlesGetter(final String appName) {
		return new WebOSInfo.Getter() {
			@Override
			public String getName() {
				return OPEN_SERVICE_HANDLES;
			}

			@Override
			public double getValue(final WebOSInfo roboInfo) throws IOException {
				AbstractLunaStat.Stat lunaStat = getLunaStat(roboInfo, appName);
				// A missing stats object or app entry reports 0 instead of failing.
				return lunaStat == null ? 0 : lunaStat.getOpenServiceHandles();
			}
		};
	}

	private LunaStatUtility() {
	}


	private static final String NODES = "Total DOM Nodes";

	public static WebOSInfo.Getter getNodesGetter(final String appName) {
		return new WebOSInfo.Getter() {
			@Override
			public String getName() {
				return NODES;
			}

			@Override
			public double getValue(final WebOSInfo roboInfo) throws IOException {
				AbstractLunaStat.Stat lunaStat = getLunaStat(roboInfo, appName);
				if (lunaStat == null) {
					return 0;
				}
				return lunaStat.getNodes();
			}
		};
	}

	/**
	 * Returns null when the snapshot has no Luna stats; otherwise returns whatever LunaStat.get
	 * gives for the name.
	 */
	private static AbstractLunaStat.Stat getLunaStat(final WebOSInfo roboInfo,
			final String appName) {
		LunaStat stat = roboInfo.getLunaStat();
		if (stat == null) {
			return null;
		}
		return stat.get(appName);
	}

	/**
	 * Returns the part after the last dot, so "com.belraria.app.email" gives "email". A name with no
	 * dot, or ending in a dot, is returned whole.
	 */
	public static String getSimpleName(final String name) {
		int idx = name.lastIndexOf('.');
		return idx < 0 || idx == name.length() - 1 ? name : name.substring(
				idx + 1);
	}
}
