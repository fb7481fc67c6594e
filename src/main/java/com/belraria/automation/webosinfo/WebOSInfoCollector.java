/*
 * Gathers device statistics over a novacom connection and watches for minicores. Each named
 * TimedAction from createActions fetches one statistic as raw bytes, either by running a device
 * command such as top, df, cat or wget or by reading a /proc file. getData and getRoboInfo run the
 * actions in array order and store each result in a WebOSData under the action's name; most of
 * these names are the same strings that WebOSInfo.createInfo matches suffixes against. Separately,
 * start launches a thread that every INTERVAL milliseconds pings the registered monitors and
 * writes any minicore names they report under a timestamped directory. stop stops the monitors and
 * the thread and then deletes that directory.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.TimedAction;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.test.NovacomCrashedException;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class WebOSInfoCollector {
    private static final String[] MEMNOTIFY_ARGS = { "/sys/class/memnotify/meminfo" };

    private static final String[] DF_ARGS = { "-k" };
    /**
     * Runs top in batch mode for a single iteration, so the command ends on its own.
     */
    private static final String[] TOP_ARGS = { "-b", "-n", "1" };
    /**
     * wget fetches the jtop page from an HTTP server on the device itself and writes it quietly to
     * standard output.
     */
    private static final String[] JTOP_ARGS = { "-q", "http://localhost:8083/jtop", "-O", "-" };
    private static final String[] JTHREADS_ARGS = { "-q", "http://localhost:8083/threads", "-O", "-" };
    private static final boolean GET_JTHREADS = false;
    public static final String MINICORE = "minicore";
    private static final boolean LOG = false;
    /**
     * Timeout passed to every NovacomUtility.run call in this class.
     */
    private static final int TIMEOUT = 3000;
    private final INovacomDevice novacom;
    /**
     * Takes seconds and stores milliseconds: setInterval(10) makes INTERVAL 10000. INTERVAL is
     * static, so the change reaches every collector's monitor loop at its next sleep.
     */
    public static void setInterval(int i) {
        INTERVAL = i * 1000;
    }
    private static int INTERVAL = 5000;
    private Monitor monitorRunner;

    private File directory;

    private Thread thread;

    /**
     * Synchronized because addMonitor and removeMonitor run on caller threads while the monitor
     * thread reads the list. Readers iterate over a toArray copy, so changes made during a pass do
     * not disturb the loop.
     */
    private final List<AbstractMinicoreMonitor> monitors = Collections.synchronizedList(new ArrayList<AbstractMinicoreMonitor>());

    /**
     * Actions belong to this instance, so the timings printed by stop cover only this collector's
     * calls; getRoboInfo uses the static GETTERS instead.
     */
    private TimedAction<byte[], INovacomDevice>[] actions;

    private boolean printed;

    private File tmpDir;

    public WebOSInfoCollector(INovacomDevice novacom, File tmpDir) throws IOException {
        this.novacom = novacom;
        this.tmpDir = tmpDir;
        actions = createActions();
    }

    /**
     * Registers the monitor and then starts it against this collector's device; the monitor thread
     * pings it on its next pass.
     */
    public void addMonitor(AbstractMinicoreMonitor monitor) throws IOException, NovacomCrashedException {
        this.monitors.add(monitor);
        monitor.start(novacom);
    }

    /**
     * Stops the monitor before unregistering it; a pass already holding an array copy may still
     * ping it once more.
     */
    public void removeMonitor(AbstractMinicoreMonitor monitor) throws IOException {
        monitor.stop();
        this.monitors.remove(monitor);
    }

    /**
     * Each call creates a new Monitor and thread and replaces the stored references, so stop
     * reaches only the latest one.
     */
    public void start() {

        monitorRunner = new Monitor();
        thread = new Thread(monitorRunner);
        thread.start();
    }

    /**
     * Created lazily under tmpDir, named by the current time in milliseconds, and then reused for
     * every sample this collector takes.
     */
    public File getDirectory() throws IOException {
        if (directory == null) {
            directory = new File(tmpDir, System.currentTimeMillis() + "");
            Utility.mkdirs(directory);
        }
        return directory;
    }

    /**
     * Stops the monitors first and then flags the thread to end, which happens after its current
     * sleep; the thread is not joined. The working directory is deleted afterwards, and any
     * IOException from the delete is ignored.
     */
    public void stop() {
    	if (LOG && !printed) {
    		printed = true;
    		printStats(actions);
    	} 
        for (AbstractMinicoreMonitor monitor : monitors.toArray(new AbstractMinicoreMonitor[0])) {
            monitor.stop();
        }
        // monitorRunner is assigned only in start, so stop must follow start.
        monitorRunner.stop();
        try {
            Utility.recursiveDelete(directory);
        } catch (IOException e) {
        }
    }
    
    /**
     * Sums the average time of each action that ran at least once. With averages of 40, 120 and 15
     * ms it prints those three lines and then Total =175 ms.
     */
    private void printStats(TimedAction<byte[], INovacomDevice>[] actions) {
    	int t = 0;
		for (TimedAction<byte[], INovacomDevice> c : actions) {
			if (c.getTimeLogger().getCounter() > 0) {
				int n = c.getTimeLogger().average();
				System.out.println("Timing for " + c.getName() + " = " + n + " ms");
				t += n;
			}
		}
		if (t > 0) {
			System.out.println("Total =" + t + " ms");
		}
	}


    /**
     * Background loop: a Throwable from one pass is logged so sampling continues, and each pass is
     * followed by a sleep of INTERVAL.
     */
    private class Monitor implements Runnable {
        private volatile boolean stop;

        public void run() {

            while (!stop) {
                try {
                    String name = System.currentTimeMillis() + "";
                    checkMinicores(name);
                } catch (Throwable t) {
                    Utility.log(t);
                }
                Utility.sleep(INTERVAL);
            }
        }

        private File getTimeDirectory(String name) throws IOException {
            File dir = new File(getDirectory(), name);
            Utility.mkdirs(dir);
            return dir;
        }

        /**
         * Merges the sets returned by all monitors and ignores nulls, so a minicore reported by
         * two monitors is written only once. The time directory and the file are created only when
         * something was found, and the file holds one name per line.
         */
        private void checkMinicores(String name) throws IOException {
            
            Set<String> minicores = new HashSet<String>();
            
            
            for (AbstractMinicoreMonitor monitor : monitors.toArray(new AbstractMinicoreMonitor[0])) {
                Set<String> s = monitor.ping(novacom);
                if (s != null) {
                    minicores.addAll(s);
                }
            }
            if (minicores.size() > 0) {
                for (String core : minicores) {
                    Utility.log("Minicore found: " + core);
                }
                File out = new File(getTimeDirectory(name), MINICORE);
                PrintWriter pw = new PrintWriter(new FileWriter(out));
                for (String core : minicores) {
                    pw.println(core);
                }
                Utility.close(pw);
            }
        }


        void stop() {
            stop = true;
        }
    }

    /**
     * Shared action set for the static getRoboInfo, separate from each collector's own actions.
     */
    private static TimedAction<byte[], INovacomDevice>[] GETTERS = createActions();

    public static WebOSData getRoboInfo(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        return getWebOSInfo(novacom, GETTERS);
    }

    /**
     * Stops at the first IOException or NovacomCrashedException; any other failure leaves that
     * statistic out while the remaining actions still run.
     */
    private static WebOSData getWebOSInfo(INovacomDevice novacom, TimedAction<byte[], INovacomDevice>[] actions) throws IOException, NovacomCrashedException {
        WebOSData data = new WebOSData();
        for (TimedAction<byte[], INovacomDevice> getter : actions) {
        	getData(data, getter, novacom);
        }
        return data;
    }
    
    public WebOSData getData() throws IOException, NovacomCrashedException {
        return getWebOSInfo(novacom, actions);
    }


    /**
     * Records the action's bytes, which may be null, under the action's name. IOException and
     * NovacomCrashedException are rethrown unchanged; any other Throwable, including a
     * RuntimeException, is logged and swallowed.
     */
    private static void getData(WebOSData data, TimedAction<byte[], INovacomDevice> getter, INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            String name = getter.getName();
            data.add(name, getter.timeAction(novacom));
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException) t;
            } 
            if (t instanceof NovacomCrashedException) {
                throw (NovacomCrashedException) t;
            }
            Utility.log(t);
        }
    }

    /**
     * A NovacomException is handed to NovacomCrashedException.handleNovacomException, which may
     * throw; if that call returns, the statistic is null. An IOException propagates and ends the
     * whole collection in getWebOSInfo.
     */
    private static byte[] swapInfo(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return StatusCollector.getInfo(novacom).getBytes();
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    /**
     * Unlike swapInfo, an IOException here only makes the statistic null, so the remaining actions
     * still run.
     */
    private static byte[] lunaStat(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return LunaStatCollector.collect(novacom).getBytes();
        } catch (IOException e) {
            return null;
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    /**
     * The flag is static, so disableBrowserStats turns browser statistics off for every collector,
     * and this class offers no way to turn them back on.
     */
    private static boolean getBrowserStats = true;

    public static void disableBrowserStats() {
        getBrowserStats = false;
    }
    private static byte[] browserServerStat(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return getBrowserStats ? BrowserServerStatCollector.collect(novacom).getBytes() : null;
        } catch (IOException e) {
            return null;
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    private static byte[] graphicInfo(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return GraphicInfoCollector.collect(novacom);
        } catch (IOException e) {
            return null;
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    /**
     * Runs the command through NovacomUtility with TIMEOUT and maps a NovacomException the same
     * way swapInfo does.
     */
    public static byte[] jtop(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return NovacomUtility.run(novacom, "/usr/bin/wget", JTOP_ARGS, TIMEOUT);
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    public static byte[] top(INovacomDevice novacom) throws IOException, NovacomCrashedException {
        try {
            return NovacomUtility.run(novacom, "/usr/bin/top", TOP_ARGS, TIMEOUT);
        } catch (NovacomException e) {
            NovacomCrashedException.handleNovacomException(e, novacom);
            return null;
        }
    }

    /**
     * Maps each lower-cased command name to its pid using ps -eo ucmd,pid and skips the header
     * line, so "Shell 1234" becomes shell -> 1234. When several processes share a name, only the
     * last pid seen is kept. A blank line inside the output makes nextToken throw
     * NoSuchElementException.
     */
    public static Map<String, String> getPids(INovacomDevice novacom) throws IOException, NovacomException {
        Map<String, String> map = new HashMap<String, String>();
        String ps = NovacomUtility.run(novacom, "/bin/ps", "-eo ucmd,pid", TIMEOUT);
        boolean first = true;
        String[] lines = ps.split("\n");
        for (String line : lines) {
            if (first) {
                first = false;
                continue;
            }
            line = line.toLowerCase().trim();
            StringTokenizer tokenizer = new StringTokenizer(line, " ");
            map.put(tokenizer.nextToken(), tokenizer.nextToken());
        }
        return map;
    }

    /**
     * Reads /proc/ followed by the action name, so procFile("meminfo") fetches /proc/meminfo.
     */
    private static TimedAction<byte[], INovacomDevice> procFile(String name) {
        return new TimedAction<byte[], INovacomDevice>(name) {
            @Override
            public byte[] action(INovacomDevice novacom) throws Throwable {
                return NovacomUtility.getFile(novacom, "/proc/" + getName());
            }
        };
    }

    /**
     * Generic arrays cannot be created directly, hence the raw array and the suppressed warning.
     * The array order is the order in which getWebOSInfo runs and times the actions, and the
     * action named ps actually returns top output.
     */
    @SuppressWarnings("unchecked")
    private static TimedAction<byte[], INovacomDevice>[] createActions() {
        return new TimedAction[] {
                new TimedAction<byte[], INovacomDevice>("ps") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return top(novacom);
                    }
                },
                new TimedAction<byte[], INovacomDevice>("Memnotify") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return NovacomUtility.run(novacom, "/bin/cat",  MEMNOTIFY_ARGS, TIMEOUT);
                    }
                },
                new TimedAction<byte[], INovacomDevice>("swap") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return swapInfo(novacom);
                    }
                },
                procFile("meminfo"),
                procFile(LoadAverage.FILE_NAME),
                new TimedAction<byte[], INovacomDevice>("df") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return NovacomUtility.run(novacom, "/bin/df", DF_ARGS, TIMEOUT);
                    }
                },
                new TimedAction<byte[], INovacomDevice>("jtop") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return jtop(novacom);
                    }
                },
                new TimedAction<byte[], INovacomDevice>("LunaStats") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return lunaStat(novacom);
                    }
                },
                new TimedAction<byte[], INovacomDevice>("BrowserServerStats") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return browserServerStat(novacom);
                    }
                }, 
                new TimedAction<byte[], INovacomDevice>("piranha-fps.log") {
                    @Override
                    public byte[] action(INovacomDevice novacom) throws Throwable {
                        return graphicInfo(novacom);
                    }
                }
        };
    }
}
