package com.belraria.automation.webosinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks the processes accepted by a selector and collects their PS stats
 */
public class ProcessInfoSelector {

	private final Selector selector;

	public static class Data {
		private final long timestamp;
		private final Map<String, PS.Stat> stats;

		private Data(long timestamp, Map<String, PS.Stat> stats) {
			this.timestamp = timestamp;
			this.stats = stats;
		}

		public Map<String, PS.Stat> getStat() {
			return stats;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	public static interface Selector {
		/**
		 * Select the element for the selector
		 * 
		 * @param stat
		 *            From PS command
		 * @return true if select
		 */
		public boolean select(PS.Stat stat);
	}

	/**
	 * Constructor
	 * 
	 * @param selector
	 *            To select based on PS stat
	 */
	public ProcessInfoSelector(Selector selector) {
		this.selector = selector;
	}

	/**
	 * Process all information and find all processes
	 * 
	 * @param infolist
	 *            From device
	 * @return general resource usage
	 */
	public List<Data> process(List<WebOSInfo> infolist) {
		// Selection runs over every snapshot before any stats are gathered. A process accepted in
		// any one snapshot is therefore reported in every snapshot where it appears, not only in
		// the snapshots where the selector accepted it.
		Set<String> processes = selectProcess(infolist);
		List<Data> result = new ArrayList<Data>();
		for (WebOSInfo info : infolist) {
			// A snapshot without a selected process gets no entry for it, so maps can differ in
			// size across snapshots. Stats with the same process name overwrite each other, and
			// the last one wins.
			Map<String, PS.Stat> map = new HashMap<String, PS.Stat>();
			for (PS.Stat stat : info.getPS().getAll()) {
				String process = stat.getProcess();
				if (processes.contains(process)) {
					map.put(process, stat);
				}
			}
			// Results keep the order of infolist, one Data per snapshot, even when its map is
			// empty.
			result.add(new Data(info.getTimestamp(), map));
		}
		return result;
	}

	private Set<String> selectProcess(List<WebOSInfo> infolist) {
		Set<String> result = new HashSet<String>();
		for (WebOSInfo info : infolist) {
			for (PS.Stat stat : info.getPS().getAll()) {
				if (selector.select(stat)) {
					result.add(stat.getProcess());
				}
			}
		}
		return result;
	}

}
