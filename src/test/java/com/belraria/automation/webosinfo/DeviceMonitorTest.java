package com.belraria.automation.webosinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;
import com.belraria.novacom.INovacomDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Monitoring a stand-in device without the window: samples, their recording and their replay.
 */
public class DeviceMonitorTest {
    private File dir;

    @After
    public void tearDown() throws Exception {
        StandInDevice.cleanUp(dir);
    }

    @Test
    public void samplesRecordedAndReplayed() throws Exception {
        dir = Utility.createTempDir("relay-", ".tmp");
        File phone = StandInDevice.make(dir, "phone1");
        StandInDevice.write(phone, "etc/palm-build-info", "BUILDNAME=Nova\nBUILDNUMBER=1234\n");
        StandInDevice.reply(phone, "palm://com.belraria.lunastats/getStats", MonitorDataTest.STATS);
        StandInDevice.reply(phone, "palm://com.belraria.browserServer/getStats", MonitorDataTest.STATS);
        StandInDevice.reply(phone, "luna://com.belraria.preferences/systemProperties/Get",
                "{\"com.belraria.properties.boardType\":\"castle\",\"returnValue\":true}");
        // The frame log is expected to be consumed by collection; see the check that it no longer
        // exists.
        StandInDevice.write(phone, "var/log/piranha-fps.log", "x1234 frame 60\n");
        StandInDevice.attach("castle:" + phone);
        INovacomDevice novacom = NovacomUtility.connect(null);
        // The status script is installed before any collection.
        StatusCollector.installScript(novacom);

        // The load average can change between reads, so it is sampled before and after collection
        // and the collected value must lie between the two.
        float before = Float.parseFloat(new String(NovacomUtility.getFile(novacom, "/proc/loadavg")).split(" ")[0]);
        WebOSInfo one = new WebOSInfo(WebOSInfoCollector.getRoboInfo(novacom));
        float after = Float.parseFloat(new String(NovacomUtility.getFile(novacom, "/proc/loadavg")).split(" ")[0]);
        double load = ProcessStatUtility.createLoadAverageGetter().getValue(one);
        assertTrue(load + " not in " + before + ".." + after, Math.min(before, after) <= load && load <= Math.max(before, after));
        assertTrue(one.getPS().getAll().size() > 0);
        assertTrue(one.getMemInfo().getTotalMemory() > 0);
        assertEquals(Memnotify.NORMAL, one.getMemnotify().getCurrentThreshold());
        // The node count, 1300, is the two email documents in STATS added together.
        assertEquals(1300, one.getLunaStat().get("com.belraria.app.email").getNodes());
        assertEquals(2, one.getBrowserServerStat().numOfURLs());
        assertEquals(60, (int) one.getGraphicInfo().getValues().get(0).getValue());
        assertTrue(one.getDF() != null);
        assertTrue(!new File(phone, "var/log/piranha-fps.log").exists());

        File data = new File(dir, "data");
        Utility.mkdirs(data);
        NovacomDataRelay relay = new NovacomDataRelay(novacom, data);
        // An interval of 1 makes samples arrive quickly enough for the 30-second polls.
        relay.setInterval(1);
        final BlockingQueue<WebOSInfo> samples = new LinkedBlockingQueue<WebOSInfo>();
        relay.addListener(new IWebOSDataRelay.Listener() {
            public void update(IWebOSData sample) {
                try {
                    samples.add(new WebOSInfo(sample));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        relay.start();
        // Two samples must arrive; the first is kept for the checks that follow.
        WebOSInfo first = samples.poll(30, TimeUnit.SECONDS);
        assertTrue(samples.poll(30, TimeUnit.SECONDS) != null);
        relay.stop();
        // The pause gives a sample already in progress time to finish before the data directory is
        // zipped.
        Thread.sleep(1500);
        assertTrue(first.getSwapInfo().getAll().size() > 0);
        assertEquals(1300, first.getLunaStat().get("com.belraria.app.email").getNodes());
        assertTrue(new File(data, "1").isDirectory());

        File archive = new File(dir, "run.zip");
        CSIConfig config = new CSIConfig();
        config.addApps(new String[] { "com.belraria.app.email" });
        relay.zipData(archive, config);
        File replay = new File(dir, "replay");
        ZipUtility.unzip(archive, replay);
        assertTrue(new File(replay, CSIConfig.CONFIG_FILE_NAME).isFile());
        // Besides the config, the archive holds a file named from the build number and board, and
        // the zipped data directory.
        assertTrue(new File(replay, "1234_castle").isFile());
        assertTrue(new File(replay, "1" + DataDirectoryController.CSI_ZIP).isFile());
        assertEquals("com.belraria.app.email", CSIConfig.load(new File(replay, CSIConfig.CONFIG_FILE_NAME)).getApps()[0]);

        OfflineWebOSDataRelay offline = new OfflineWebOSDataRelay(replay);
        final BlockingQueue<Object> replayed = new LinkedBlockingQueue<Object>();
        offline.addListener(new IWebOSDataRelay.Listener() {
            public void update(IWebOSData sample) {
                replayed.add(sample);
            }
        });
        offline.addDataEndListener(new OfflineWebOSDataRelay.DataEndListener() {
            public void end(Exception e) {
                replayed.add("end");
            }
        });
        offline.start();
        List<Object> all = new java.util.ArrayList<Object>();
        // Samples are collected until the "end" marker from the end listener arrives, or until 10
        // s pass with nothing new.
        for (Object next = replayed.poll(10, TimeUnit.SECONDS); next != null && !"end".equals(next); next = replayed
                .poll(10, TimeUnit.SECONDS))
            all.add(next);
        assertTrue(all.size() >= 2);
        assertEquals(1300, ((IWebOSData) all.get(0)).getLunaStat().get("com.belraria.app.email").getNodes());
    }

    @Test
    public void relayReportsOnlyNewMinicores() throws Exception {
        dir = Utility.createTempDir("relay-", ".tmp");
        File phone = StandInDevice.make(dir, "phone1");
        // This core exists before the relay starts, so it must not be reported.
        StandInDevice.write(phone, "var/log/reports/minicores/old.core", "x");
        StandInDevice.attach("castle:" + phone);
        NovacomDataRelay relay = new NovacomDataRelay(NovacomUtility.connect(null), new File(dir, "data"));
        relay.setInterval(1);
        // Synchronized because the listener adds from the relay's thread while this thread reads
        // the size.
        final Set<String> found = Collections.synchronizedSet(new TreeSet<String>());
        relay.addListener(new AbstractMinicoreMonitor.Listener() {
            public void minicore(Set<String> names) {
                found.addAll(names);
            }
        });
        relay.start();
        // Of the three files written after the start, the ".dump" is not expected in the result,
        // and the signal file is expected to be reported as a LunaSysMgr minicore name.
        StandInDevice.write(phone, "var/log/reports/minicores/rdx.dump", "x");
        StandInDevice.write(phone, "var/log/reports/minicores/new.core", "x");
        StandInDevice.write(phone, "tmp/LunaSysMgr-signal-occurred", "");
        // Waits up to 30 s, one second at a time, until both expected names are found.
        for (int i = 0; i < 30 && found.size() < 2; i++)
            Thread.sleep(1000);
        relay.stop();
        Thread.sleep(1500);
        assertEquals(new TreeSet<String>(Arrays.asList("/var/log/reports/minicores/LunaSysMgr.000000000.minicore",
                "/var/log/reports/minicores/new.core")), found);
    }
}
