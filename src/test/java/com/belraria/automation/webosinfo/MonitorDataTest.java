package com.belraria.automation.webosinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The parsers of recorded monitor data, on text in the formats that the device gives.
 */
public class MonitorDataTest {
    /**
     * BrowserServer and browserserver differ only in case, which lets tests check that PS merges
     * process names case-insensitively.
     */
    static final String TOP = "top - 15:14:14 up 4 min,  0 user,  load average: 0.28, 0.36, 0.18\n"
            + "Tasks:  70 total,   1 running,  69 sleeping,   0 stopped,   0 zombie\n\n"
            + "  PID USER      PR  NI    VIRT    RES    SHR S  %CPU  %MEM     TIME+ COMMAND\n"
            + "  812 root      20   0  250000  60000  20000 S  12.5   6.0   1:02.00 LunaSysMgr\n"
            + "  900 root      20   0  100000  10000   5000 S   1.5   1.0   0:01.00 BrowserServer\n"
            + "  901 root      20   0  100000  10000   5000 R   2.0   1.0   0:01.00 browserserver\n";
    /**
     * Two documents share the app id with different suffixes, and the third has no app id, so
     * LunaStat must merge the first two and drop the third.
     */
    static final String STATS = "{\"returnValue\":true,\"documents\":["
            + "{\"appId\":\"com.belraria.app.email 1\",\"nodes\":1200,\"openServiceHandles\":4,\"url\":\"file:///usr/palm/applications/com.belraria.app.maps/index.html\"},"
            + "{\"appId\":\"com.belraria.app.email 2\",\"nodes\":100,\"openServiceHandles\":1,\"refCount\":2},"
            + "{\"nodes\":5}],\"counters\":{\"jsHeapSize\":20971520,\"jsHeapCapacity\":41943040}}";
    private File dir;

    @Before
    public void setUp() throws IOException {
        dir = Utility.createTempDir("monitor-", ".tmp");
    }

    @After
    public void tearDown() throws IOException {
        Utility.recursiveDelete(dir);
    }

    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void processesAndDisks() throws Exception {
        PS ps = new PS(in(TOP));
        // Total CPU is 12.5 + 1.5 + 2.0 = 16.0, and the two browser-server rows merge into one
        // entry of 3.5.
        assertEquals(16.0f, ps.getTotalCPU(), 0.001f);
        assertEquals(3.5f, ps.get("browserserver").getCPU(), 0.001f);
        assertEquals(12.5f, ps.get("lunasysmgr").getCPU(), 0.001f);
        assertEquals(2, ps.getAll().size());
        // An extra command line before "Tasks:" must not change the result.
        ps = new PS(in(TOP.replace("Tasks:", "sh -c top -b -n 1\nTasks:")));
        assertEquals(16.0f, ps.getTotalCPU(), 0.001f);

        DF df = new DF(in("Filesystem           1K-blocks      Used Available Use% Mounted on\n"
                + "/dev/root               100000     40000     60000  40% /\n"
                + "/dev/mapper/store-media\n"
                + "                       7000000   3500000   3500000  50% /media/internal\n"));
        assertEquals(40000, df.get("/").getUsed());
        assertEquals(40, df.get("/").getPercentUsed());
        assertEquals("/dev/mapper/store-media", df.get("/media/internal").getFileSystem());
        assertEquals(50, df.get("/media/internal").getPercentUsed());
    }

    @Test
    public void memoryLoadAndThreads() throws Exception {
        MemInfo memInfo = new MemInfo(in("MemTotal:  250000 kB\nMemFree:    50000 kB\nSwapTotal:   100 kB\n"
                + "SwapFree:     40 kB\nHugePages_Total:   0\nBad: x kB\n"));
        // Used memory is 250000 - 50000 = 200000 and used swap is 100 - 40 = 60; the HugePages
        // line has no unit and the "Bad" line has no number, and neither breaks parsing.
        assertEquals(200000, memInfo.getMemoryUsed());
        assertEquals(60, memInfo.getSwapUsed());
        try {
            memInfo.getCached();
            fail();
        } catch (IllegalArgumentException e) {
            // A key that isn't in the input fails only when it is asked for.
            assertEquals("Can't find key: Cached", e.getMessage());
        }
        try {
            new MemInfo(in("nothing here\n"));
            fail();
        } catch (IOException e) {
            assertEquals("No memory info found", e.getMessage());
        }

        // The leading blank line is skipped; getM10 returns the third figure, and "2/87" splits
        // into running and total processes.
        LoadAverage load = new LoadAverage(in("\n0.52 0.40 0.31 2/87 1234\n"));
        assertEquals(0.52f, load.getM1(), 0.001f);
        assertEquals(0.31f, load.getM10(), 0.001f);
        assertEquals(2, load.getRunningProcesses());
        assertEquals(87, load.getTotalProcesses());

        JTop jtop = new JTop(in("id objs bytes owned obytes user kernel name\n"
                + "1 10 2000 5 1000 3 1 main\n1 20 4000 6 1000 5 2 worker\n1 1 1 1 1 1 1 JNI\n"));
        // The JNI row is left out of the totals: user time is 3 + 5 = 8 and objects are 10 + 20 =
        // 30, with threads kept in input order.
        assertEquals(8, jtop.getUserTime());
        assertEquals(30, jtop.getObjectsAllocated());
        assertEquals(Arrays.asList("main", "worker"), new ArrayList<String>(jtop.getThreadMap().keySet()));
        assertEquals(2, jtop.getThreadMap().get("worker").getKernelTime());

        // The "broken" line is skipped, and the short "mail" row is still kept, making two
        // entries.
        SwapInfo swap = new SwapInfo(in("LunaSysMgr,1000,200,1,2,3\nbroken\nmail,10,5\n"));
        assertEquals(1000, swap.get("lunasysmgr").getRSS());
        assertEquals(3, swap.get("lunasysmgr").getCancelledWriteBytes());
        assertEquals(2, swap.getAll().size());
        // The copy is parsed from getBytes and looked up with the original capitalisation; the
        // test expects swap to survive the round trip and read bytes to come back as 0.
        SwapInfo copy = new SwapInfo(new ByteArrayInputStream(swap.getBytes()));
        assertEquals(200, copy.get("LunaSysMgr").getSwap());
        assertEquals(0, copy.get("lunasysmgr").getReadBytes());

        assertEquals(Memnotify.LOW, new Memnotify(in("memnotify\ncurrent threshold: low\n")).getCurrentThreshold());
        // The last threshold line counts and case is ignored, so REBOOT wins; a lone "critical",
        // as below, is expected to give NORMAL.
        assertEquals(Memnotify.REBOOT, new Memnotify(in("x\ncurrent threshold: critical\nCurrent Threshold: REBOOT\n"))
                .getCurrentThreshold());
        assertEquals(Memnotify.NORMAL, new Memnotify(in("current threshold: critical\n")).getCurrentThreshold());
    }

    @Test
    public void lunaStatsHeapAndFrames() throws Exception {
        LunaStat stat = new LunaStat(in("Reply: " + STATS));
        assertEquals(20971520, stat.getHeapSize());
        assertEquals(41943040, stat.getHeapCapacity());
        assertEquals(2, stat.getList().length);
        assertEquals(1300, stat.get("com.belraria.app.email").getNodes());
        assertEquals(5, stat.get("com.belraria.app.email").getOpenServiceHandles());
        assertEquals("2", stat.getList()[1].getRefCount());
        // The maps URL in the first document counts once for the maps app, and an app with no
        // matching URL counts 0.
        assertEquals(1, stat.getUrlCounters().get("com.belraria.app.maps"));
        assertEquals(0, stat.getUrlCounters().get("luna-systemui"));
        assertFalse(Arrays.asList(UrlCounters.getApps()).contains("com.belraria.launcher"));
        assertFalse(Arrays.asList(UrlCounters.getApps()).contains("com.belraria.systemui"));
        assertEquals(2, new BrowserServerStat(in(STATS)).numOfURLs());

        JSONObject heap = new JSONObject();
        for (String key : JSHeapStat.KEYS)
            heap.put(key, key.endsWith("-waste") ? 10 : 1000);
        JSONObject json = new JSONObject(STATS);
        json.getJSONObject("counters").put(AbstractLunaStat.JS_HEAP, heap);
        stat = new LunaStat(json);
        assertEquals(60, stat.getHeapStat().get(JSHeapStat.TOTAL_WASTE));
        // With a heap object present, the heap size is expected from it, 1000, not from the
        // counters' jsHeapSize.
        assertEquals(1000, stat.getHeapSize());
        try {
            stat.getHeapStat().get("free");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown key: free", e.getMessage());
        }
        // Without GC_COUNT the heap object is rejected with a JSONException.
        heap.remove(JSHeapStat.GC_COUNT);
        try {
            new JSHeapStat(heap);
            fail();
        } catch (JSONException expected) {
        }
        try {
            // Stats with no documents are rejected with an IOException.
            new LunaStat(in("{\"counters\":{}}"));
            fail();
        } catch (IOException expected) {
        }

        // Each line is "x<time> frame <fps>"; the blank line is skipped, giving two time and fps
        // pairs.
        GraphicInfo fps = new GraphicInfo(in("x1234 frame 60\n\nx1300 frame 55\n"));
        assertEquals(2, fps.getValues().size());
        assertEquals(1300L, (long) fps.getValues().get(1).getKey());
        assertEquals(55, (int) fps.getValues().get(1).getValue());
    }

    /**
     * Entries are name and content in turn, so an even count is needed; each content is written as
     * the entry's bytes.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = new File(dir, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes());
        }
        zip.close();
        return file;
    }

    @Test
    public void snapshotsFromZipsAndSelectedProcesses() throws Exception {
        String meminfo = "MemTotal: 100 kB\nMemFree: 40 kB\n";
        // Entries are grouped by their leading timestamp directory, in ascending time order; the
        // top-level notes.txt belongs to no snapshot and is ignored.
        List<WebOSInfo> infos = WebOSInfo.read(zip("data.zip", "2000/ps", TOP.replace("12.5", "30.0"),
                "1000/ps", TOP, "1000/meminfo", meminfo, "2000/LunaStats", STATS, "notes.txt", "x"));
        assertEquals(2, infos.size());
        assertEquals(1000, infos.get(0).getTimestamp());
        assertEquals(60, infos.get(0).getMemInfo().getMemoryUsed());
        // The 1000 snapshot has no LunaStats entry, so its stat is null rather than an error.
        assertNull(infos.get(0).getLunaStat());
        assertEquals(1300, infos.get(1).getLunaStat().get("com.belraria.app.email").getNodes());

        // lunasysmgr reaches 30.0 only at 2000, yet it appears in both results, so a process
        // picked in any snapshot is kept in every snapshot's data.
        List<ProcessInfoSelector.Data> selected = new ProcessInfoSelector(new ProcessInfoSelector.Selector() {
            public boolean select(PS.Stat stat) {
                return stat.getCPU() > 20;
            }
        }).process(infos);
        assertEquals(2, selected.size());
        assertEquals(12.5f, selected.get(0).getStat().get("lunasysmgr").getCPU(), 0.001f);
        assertEquals(30.0f, selected.get(1).getStat().get("lunasysmgr").getCPU(), 0.001f);
        assertEquals(1, selected.get(1).getStat().size());

        File oneZip = zip("one.zip", "ps", TOP, "meminfo", meminfo, "jtop", "h\n1 1 1 1 1 1 1 main\n");
        WebOSInfo one = WebOSInfo.createInfoFromZip(oneZip);
        assertEquals(16.0f, one.getPS().getTotalCPU(), 0.001f);
        assertEquals(1, one.getJtop().getThreadMap().size());
        // On Linux, /proc/self/fd lists this JVM's open files; the zip must not be among them, so
        // it is closed after reading.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(oneZip.getCanonicalPath().equals(fd.getCanonicalPath()));
        try {
            // The zip has no swap entry, so asking for a process's swap is an IOException.
            ProcessStatUtility.createSwapGetter("Swap", "mail").getValue(one);
            fail();
        } catch (IOException e) {
            assertEquals("No swap info for mail", e.getMessage());
        }
        try {
            // Unlike read, a single-snapshot zip rejects an unknown entry.
            WebOSInfo.createInfoFromZip(zip("bad.zip", "ps", TOP, "notes.txt", "x"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown entry: notes.txt", e.getMessage());
        }
    }

    /**
     * Builds a sample whose LunaSysMgr CPU is the given value, so the total CPU is that value plus
     * 3.5.
     */
    private static WebOSData sample(long time, String cpu) {
        WebOSData data = new WebOSData(time);
        data.add(PS.FILE_NAME, TOP.replace("12.5", cpu).getBytes());
        data.add(LunaStat.FILE_NAME, STATS.getBytes());
        return data;
    }

    @Test
    public void recordedDataDirectories() throws Exception {
        DataDirectoryController controller = new DataDirectoryController(dir);
        controller.writeData(sample(1000, "10.0"));
        controller.writeData(sample(2000, "20.0"));
        // Zipping replaces the data directory "1" with its zip file.
        controller.zipData();
        assertTrue(new File(dir, "1" + DataDirectoryController.CSI_ZIP).isFile());
        assertFalse(new File(dir, "1").exists());
        DataDirectoryReader reader = new DataDirectoryReader(dir);
        DataDirectoryReader.WebOSDataMap first = reader.getNextData();
        assertEquals(1000, first.time);
        assertEquals(TOP.replace("12.5", "10.0"), new String(first.map.get(PS.FILE_NAME)));
        assertEquals(2000, reader.getNextData().time);
        // After the last sample, noMoreData is true and getNextData returns null until reset
        // starts over.
        assertTrue(reader.noMoreData());
        assertNull(reader.getNextData());
        reader.reset();
        assertEquals(1000, reader.getNextData().time);
        File empty = new File(dir, "empty");
        Utility.mkdirs(empty);
        assertNull(new DataDirectoryReader(empty).getNextData());

        OfflineWebOSDataRelay relay = new OfflineWebOSDataRelay(dir);
        assertEquals(dir, relay.getDataDirectory());
        final List<Float> cpus = new ArrayList<Float>();
        relay.addListener(new IWebOSDataRelay.Listener() {
            public void update(IWebOSData data) {
                try {
                    cpus.add(data.getPS().getTotalCPU());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();
        relay.addDataEndListener(new OfflineWebOSDataRelay.DataEndListener() {
            public void end(Exception e) {
                ended.add(String.valueOf(e));
            }
        });
        relay.start();
        // The end listener gets a null exception when replay finishes normally, recorded here as
        // "null".
        assertEquals("null", ended.poll(10, TimeUnit.SECONDS));
        // 10.0 + 3.5 = 13.5 and 20.0 + 3.5 = 23.5, in recording order.
        assertEquals(Arrays.asList(13.5f, 23.5f), cpus);

        File root = new File(dir, "tree");
        // Timestamp directories sit under numbered group directories, and "notes" is a non-numeric
        // name inside group 1.
        for (String path : new String[] { "1/1000", "1/2000", "1/notes", "2/3000", "2/4000" })
            Utility.mkdirs(new File(root, path));
        DataDirectoryReader3 tree = new DataDirectoryReader3(root);
        List<String> names = new ArrayList<String>();
        for (File next = tree.nextDataDirectory(); next != null; next = tree.nextDataDirectory())
            names.add(next.getName());
        // The walk yields only timestamp directories, across groups and in order, without "notes".
        assertEquals(Arrays.asList("1000", "2000", "3000", "4000"), names);
        names.clear();
        new File(root, "1/notes").delete();
        for (File found : tree.find(1, 2500L))
            names.add(found.getName());
        // find starts from 2000, the latest time not after 2500, and continues into the next
        // group.
        assertEquals(Arrays.asList("2000", "3000", "4000"), names);
        // 500 is before the first time and 5000 after the last, so both must fail.
        for (long time : new long[] { 500, 5000 }) {
            try {
                tree.find(1, time);
                fail();
            } catch (IOException e) {
                assertTrue(e.getMessage().startsWith(time + " is "));
            }
        }
    }
}
