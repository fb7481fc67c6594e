/*
 * Tracks which files a device lists and reports newcomers. start records the current listing as
 * the baseline. Each later ping lists again, filters the names through getNames, and passes the
 * names not yet seen to every listener before adding them to the baseline, so each name is
 * reported at most once. ls, supplied by a subclass, gives the raw listing.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;
import com.belraria.novacom.INovacomDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMinicoreMonitor {

	/**
	 * Blank lines are ignored. So are names whose file part (after the last '/') starts with
	 * "rdx" (in any case), "fbtoppm." or "ps.", and names ending in ".gz". Never returns null.
	 */
	private Set<String> getNames(String[] lines) throws IOException {
		Set<String> names = new HashSet<String>();
		for (int i = 0; lines != null && i < lines.length; i++) {
			String line = lines[i];
			if (StringUtility.nullOrEmpty(line)) {
				continue;
			}
			String name = line.trim();
			String file = name.substring(name.lastIndexOf('/') + 1);
			if (file.toLowerCase().startsWith("rdx") || 
				file.startsWith("fbtoppm.") || 
				file.startsWith("ps.") || 
				name.endsWith(".gz")) {
			    continue;
			}
			names.add(name);
		}
		return names;
	}

	protected abstract String[] ls(INovacomDevice novacom) throws IOException,
			NovacomCrashedException;

	/**
	 * Returns the new names, or null when there are none or listing fails; failures are logged
	 * rather than thrown. Calling ping before start treats the whole first listing as new.
	 */
	public Set<String> ping(INovacomDevice novacom) {
		try {
			Set<String> names = getNames(ls(novacom));
			if (names != null) {
				Set<String> res = new HashSet<String>();
				for (String name : names) {
					if (!baseSet.contains(name)) {
						res.add(name);
					}
				}

				if (res.size() > 0) {
					baseSet.addAll(res);
					for (Listener listener : listeners) {
						listener.minicore(res);
					}
					return res;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			Utility.log(e);
			return null;
		} catch (NovacomCrashedException e) {
			Utility.log(e);
			return null;
		}
	}

	public void start(INovacomDevice novacom) throws IOException,
			NovacomCrashedException {
		Set<String> names = getNames(ls(novacom));
		if (names != null) {
			baseSet.addAll(names);
		}
	}

	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Set<String> baseSet = new HashSet<String>();

	public interface Listener {
		void minicore(Set<String> names);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Only removes listeners. The baseline is kept, so a later ping still skips names already
	 * seen.
	 */
	public void stop() {
		listeners.clear();
	}

}
