/*
 * Polls a subclass's getData on its own thread, hands each non-null result to the registered
 * listeners, and sleeps interval seconds between polls. The volatile stop and pause flags let
 * other threads end or hold the loop. stopOnFailure decides whether an IOException ends polling.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractWebOSDataRelay implements IWebOSDataRelay,
		Runnable {
	private static final boolean LOG = false;

	protected abstract IWebOSData getData() throws NovacomCrashedException,
			IOException;

	public abstract void forceJavaScriptGC() throws NovacomCrashedException,
			IOException;

	public File getDataDirectory() {
		return null;
	}

	protected float interval = 5;

	private final List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>());

	protected void pause(boolean value) {
		this.pause = value;
	}

	private volatile boolean stop;
	private boolean started;
	private volatile boolean pause;

	/**
	 * The started flag allows only one polling thread per relay, and it is never reset. extra()
	 * runs before the thread starts, so it comes before the first sample.
	 */
	public void start() {
		if (started)
			return;
		extra();
		new Thread(this).start();
		started = true;
		stop = false;
	}

	protected void extra() {

	}

	private long totalTime;

	private long count;

	private long failed;

	/**
	 * A NovacomCrashedException always ends the thread. An IOException ends it only after
	 * stopOnFailure has been called; otherwise it is counted in failed and polling goes on.
	 * totalTime sums getData time only for polls that return data.
	 */
	public void run() {
		while (!stop) {
			for (; pause;) {
				Utility.sleep(250);
			}
			long start = System.currentTimeMillis();
			count++;
			try {
				IWebOSData data = getData();
				if (data != null) {
					totalTime += System.currentTimeMillis() - start;

					try {
						// Listeners are copied to an array so they can be added or removed during
						// delivery. A throwing listener is swallowed, which also skips the
						// listeners after it for this sample.
						for (Listener listener : listeners
								.toArray(new Listener[0])) {
							listener.update(data);
						}
					} catch (Throwable t) {

					}
				}
			} catch (NovacomCrashedException e) {
				this.failed++;
				Utility.log(e);
				return;
			} catch (IOException e) {
				this.failed++;
				Utility.log(e);
				if (stopOnFailure) {
					stop = true;
					return;
				}
			}
			if (interval > 0) {
				// interval is in seconds: the default of 5 sleeps 5000 ms, and 0 or less polls
				// without pausing.
				Utility.sleep((int) (interval * 1000));
			}
		}
	}

	public void stopOnFailure() {
		stopOnFailure = true;
	}

	private boolean stopOnFailure = false;

	public void addListener(Listener l) {
		listeners.add(l);
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	public float getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Values that are not integers, or are 0 or less, are ignored and leave the interval
	 * unchanged.
	 */
	public void setInterval(String perfInterval) {
		try {
			int value = Integer.parseInt(perfInterval);
			if (value > 0) {
				setInterval(value);
			}
		} catch (NumberFormatException e) {
		}
	}

	public void stop() {
		stop = true;
	}

	private boolean printed;

	protected static boolean buffer = false;

	public static boolean buffer() {
		return buffer;
	}

}
