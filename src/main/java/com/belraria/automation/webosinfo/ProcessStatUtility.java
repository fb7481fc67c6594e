/*
 * Builds named getters that pull one number, or a list for frames per second, out of a WebOSInfo
 * snapshot. Per-process getters look the process up in the snapshot's PS or swap data. System-wide
 * getters read MemInfo, Memnotify, LoadAverage or the PS total. Swap and MemInfo lookups go
 * through helpers that turn absent data into an IOException, so a caller sees one failure type for
 * a missing value. Most memory figures are divided by UNIT in int arithmetic before being widened
 * to double, so any remainder below UNIT is dropped.
 */
package com.belraria.automation.webosinfo;

import java.io.IOException;
import java.util.List;

public abstract class ProcessStatUtility {

	/**
	 * Divisor for the memory and I/O counts; because both operands are int the division truncates,
	 * e.g. 1536 / 1024 gives 1, returned as 1.0.
	 */
	private static final int UNIT = 1024;

	/**
	 * Returns the whole value list from the snapshot's GraphicInfo rather than one number, which
	 * is why this is a MultiValuesGetter and not a Getter.
	 */
	public static WebOSInfo.MultiValuesGetter createFramesPerSecondGetter() {
		return new WebOSInfo.MultiValuesGetter() {
			public String getName() {
				return "Frames per Second";
			}

			@Override
			public List<MultiValues.Value> getValues(WebOSInfo roboInfo) throws IOException {
				GraphicInfo graphicInfo = roboInfo.getGraphicInfo();
				return graphicInfo.getValues();
			}
		};
	}

	/**
	 * title is the display name and name the process looked up in the snapshot's PS; a process
	 * absent from that snapshot raises IOException instead of yielding 0.
	 */
	public static WebOSInfo.Getter createCPUGetter(String title, String name) {
		return new WebOSInfo.Getter() {

			@Override
			public String getName() {
				return title;
			}

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				PS.Stat stat = getStat(name, roboInfo);
				if (stat == null) {
					throw new IOException("No CPU for " + name);
				}
				return stat.getCPU();
			}
		};
	}

	/**
	 * Lookup rules, such as case handling, are those of PS.get; createCPUGetter treats a null
	 * result as missing data.
	 */
	public static PS.Stat getStat(String name, WebOSInfo roboInfo) throws IOException {
		return roboInfo.getPS().get(name);
	}

	/**
	 * name is the display name and processName the swap entry key; e.g. a read count of 3000 gives
	 * 3000 / 1024 = 2.0. Entries built by StatusCollector.getInfo always carry 0 here, so only
	 * entries parsed from text with extra fields give nonzero values.
	 */
	public static WebOSInfo.Getter createReadBytesGetter(final String name, final String processName) {
		return new WebOSInfo.Getter() {
			public String getName() {
				return name;
			}

			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return stat.getReadBytes() / UNIT;
			}
		};
	}

	/**
	 * Same lookup and truncating division as the read getter, applied to the write count.
	 */
	public static WebOSInfo.Getter createWriteBytesGetter(final String name, final String processName) {
		return new WebOSInfo.Getter() {
			public String getName() {
				return name;
			}

			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return stat.getWriteBytes() / UNIT;
			}
		};
	}

	/**
	 * Same lookup and truncating division, applied to the cancelled-write count.
	 */
	public static WebOSInfo.Getter createCancelledWriteBytesGetter(final String name, final String processName) {
		return new WebOSInfo.Getter() {
			public String getName() {
				return name;
			}

			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return stat.getCancelledWriteBytes() / UNIT;
			}
		};
	}

	/**
	 * Per-process swap figure, looked up by processName and scaled by UNIT.
	 */
	public static WebOSInfo.Getter createSwapGetter(final String name, final String processName) {
		return new WebOSInfo.Getter() {
			public String getName() {
				return name;
			}

			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return stat.getSwap() / UNIT;
			}
		};
	}

	/**
	 * Per-process RSS figure, looked up by processName and scaled by UNIT.
	 */
	public static WebOSInfo.Getter createRSSGetter(final String name, final String processName) {
		return new WebOSInfo.Getter() {
			public String getName() {
				return name;
			}

			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return stat.getRSS() / UNIT;
			}
		};
	}

	/**
	 * RSS and swap are summed before dividing, e.g. 1000 + 100 = 1100, and 1100 / 1024 gives 1.0.
	 */
	public static WebOSInfo.Getter createMemoryUsedGetter(final String title, final String processName) {
		return new WebOSInfo.Getter() {

			@Override
			public String getName() {
				return title;
			}

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				SwapInfo.Stat stat = getSwapInfo(roboInfo, processName);
				return (stat.getRSS() + stat.getSwap()) / UNIT;
			}
		};
	}

	/**
	 * A snapshot with no swap data or no entry for the process throws an IOException, as
	 * getMemInfo does, so the getters report the value as missing.
	 */
	private static SwapInfo.Stat getSwapInfo(WebOSInfo roboInfo, final String processName) throws IOException {
		SwapInfo swapInfo = roboInfo.getSwapInfo();
		SwapInfo.Stat stat = swapInfo == null ? null : swapInfo.get(processName);
		if (stat == null) {
			throw new IOException("No swap info for " + processName);
		}
		return stat;
	}

	/**
	 * System-wide total from MemInfo; a snapshot without meminfo data fails through getMemInfo.
	 */
	public static WebOSInfo.Getter createTotalMemoryUsedGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getTotalMemory() / UNIT;
			}

			@Override
			public String getName() {
				return "Total Memory";
			}
		};
	}

	public static WebOSInfo.Getter createFreeMemoryGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getFreeMemory() / UNIT;
			}

			@Override
			public String getName() {
				return "Free Memory";
			}
		};
	}

	/**
	 * The Memnotify threshold is returned as is, without UNIT scaling.
	 */
	public static WebOSInfo.Getter createCurrentThresholdGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				Memnotify info = roboInfo.getMemnotify();
				return info.getCurrentThreshold();
			}

			@Override
			public String getName() {
				return "Current Threshold";
			}
		};
	}

	/**
	 * Free swap from MemInfo, scaled by UNIT.
	 */
	public static WebOSInfo.Getter createFreeSwapGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getFreeSwap() / UNIT;
			}

			@Override
			public String getName() {
				return "Free Swap";
			}
		};
	}

	/**
	 * Total swap from MemInfo, scaled by UNIT.
	 */
	public static WebOSInfo.Getter createTotalSwapGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getTotalSwap() / UNIT;
			}

			@Override
			public String getName() {
				return "Total Swap";
			}
		};
	}

	/**
	 * Swap in use from MemInfo, scaled by UNIT.
	 */
	public static WebOSInfo.Getter createSwapUsedGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getSwapUsed() / UNIT;
			}

			@Override
			public String getName() {
				return "Swap Used";
			}
		};
	}

	public static WebOSInfo.Getter createMemoryUsedGetter() {
		return new WebOSInfo.Getter() {

			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				// Swap in use plus memory in use, minus buffers and cache, all in int before
				// dividing: 2048 + 8192 - 1024 - 2048 = 7168, and 7168 / 1024 gives 7.0.
				int memoryUse = info.getSwapUsed() + info.getMemoryUsed() - info.getBuffers() - info.getCached();
				return memoryUse / UNIT;
			}

			@Override
			public String getName() {
				return "Memory Used";
			}
		};
	}

	public static WebOSInfo.Getter createMemchuteFreeGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getMemchuteFree() / UNIT;
			}

			@Override
			public String getName() {
				return "Memchute Free";
			}
		};
	}

	/**
	 * Not divided by UNIT, unlike the memory getters.
	 */
	public static WebOSInfo.Getter createLoadAverageGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				LoadAverage loadAverage = roboInfo.getLoadAverage();
				return loadAverage.getM1();
			}

			@Override
			public String getName() {
				return "Load Average";
			}
		};
	}

	/**
	 * The total is taken from PS as it stands rather than summed over processes here.
	 */
	public static WebOSInfo.Getter createTotalCPUGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				PS ps = roboInfo.getPS();
				return ps.getTotalCPU();
			}

			@Override
			public String getName() {
				return "CPU";
			}
		};
	}

	/**
	 * Tmpfs usage from MemInfo, scaled by UNIT.
	 */
	public static WebOSInfo.Getter createTmpFSGetter() {
		return new WebOSInfo.Getter() {
			@Override
			public double getValue(WebOSInfo roboInfo) throws IOException {
				MemInfo info = getMemInfo(roboInfo);
				return info.getTmpFS() / UNIT;
			}

			@Override
			public String getName() {
				return "Tmpfs";
			}
		};
	}

	/**
	 * Shared by the MemInfo getters: a snapshot without meminfo data returns null, which becomes
	 * an IOException here so no getter dereferences null.
	 */
	public static MemInfo getMemInfo(WebOSInfo roboInfo) throws IOException {
		MemInfo info = roboInfo.getMemInfo();
		if (info == null) {
			throw new IOException("No MemInfo");
		}
		return info;
	}
}
