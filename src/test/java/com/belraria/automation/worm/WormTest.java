/*
 * Runs the resource monitor end to end against a StandInDevice whose canned getStats reply lists
 * three documents and two heap counters. setUp writes that reply and turns on logging of luna-send
 * calls. Each test builds a relay and a monitor, finds the JFrame the monitor shows, and polls the
 * graph data maps until samples arrive. The first test rewrites the reply mid-run so that a new
 * value flows into the graphs, the table and the diff dialog. tearDown stops the relay and
 * disposes the frame, so no window or relay outlives the test.
 */
package com.belraria.automation.worm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.OnStandInDevice;
import com.belraria.automation.StandInDevice;
import com.belraria.automation.Windows;
import com.belraria.automation.plot.WebOSInfoGraph;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.webosinfo.NovacomDataRelay;

import java.awt.Frame;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The worm monitor, built as its main builds it, sampling a stand-in device.
 */
public class WormTest extends OnStandInDevice {
    /**
     * Kept in a field so tearDown can stop it; it stays null in a test that never builds one,
     * which is why tearDown checks for null.
     */
    private NovacomDataRelay relay;
    /**
     * The test never creates this window; it is found by scanning Frame.getFrames after the
     * monitor has shown it.
     */
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        // The email entry's appId has a trailing " 1" and extra fields, yet the assertions below
        // expect the bare id, so the monitor has to match that entry to the requested app.
        // jsHeapSize 20971520 is 20 × 1048576, which is the 20 asserted for the System "Heap Size"
        // graph.
        StandInDevice.write(phone, "usr/share/luna-replies/com.belraria.lunastats/getStats",
                "{\"returnValue\":true,\"documents\":["
                + "{\"appId\":\"com.belraria.app.email 1\",\"nodes\":1200,\"openServiceHandles\":4,\"refCount\":\"1\",\"url\":\"file:///email.html\"},"
                + "{\"appId\":\"com.belraria.app.calendar\",\"nodes\":700,\"openServiceHandles\":3},"
                + "{\"appId\":\"com.example.maps\",\"nodes\":300,\"openServiceHandles\":2}],"
                + "\"counters\":{\"jsHeapSize\":20971520,\"jsHeapCapacity\":41943040}}\n");
        // Records each luna-send call into tmp/luna.log, which the last assertion of
        // monitorGraphsTheDeviceSamples reads to find the gc call.
        StandInDevice.logLunaSend(phone);
    }

    @After
    public void tearDown() throws Exception {
        if (relay != null)
            relay.stop();
        if (frame != null)
            frame.dispose();
    }

    /**
     * Looks through every WebOSInfoGraph inside the named tab and returns the data map held under
     * the graph name; callers then poll that map while waiting for samples.
     */
    private static Map<BigDecimal, BigDecimal> points(JTabbedPane tabs, String tab, String graph) {
        for (WebOSInfoGraph infoGraph : Windows.all((java.awt.Container) tabs.getComponentAt(tabs.indexOfTab(tab)),
                WebOSInfoGraph.class))
            for (Map.Entry<String, Map<BigDecimal, BigDecimal>> entry : infoGraph.getDataMap().entrySet())
                if (entry.getKey().equals(graph))
                    return entry.getValue();
        // Reached only when no graph in the tab has that key, so a renamed graph fails with its
        // name and tab rather than a null.
        throw new AssertionError("no graph " + graph + " in " + tab);
    }

    /**
     * Walks every menu of the frame's menu bar and returns the first item whose text matches
     * exactly.
     */
    private static JMenuItem menuItem(JFrame frame, String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            for (int j = 0; j < frame.getJMenuBar().getMenu(i).getItemCount(); j++)
                if (text.equals(frame.getJMenuBar().getMenu(i).getItem(j).getText()))
                    return frame.getJMenuBar().getMenu(i).getItem(j);
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void monitorGraphsTheDeviceSamples() throws Exception {
        // novacom, dir and phone are inherited fields that point at the device OnStandInDevice
        // prepared.
        novacom = NovacomUtility.connect(null);
        relay = new NovacomDataRelay(novacom, dir);
        relay.setInterval(2);
        WebOSResourceMonitor monitor = new WebOSResourceMonitor(relay);
        // One app id gives three tabs: the app's own tab first, then System and Applications.
        monitor.show(new String[] { "com.belraria.app.email" });
        // show does not return its window, so the last showing JFrame found is taken as the
        // monitor's frame.
        for (Frame window : Frame.getFrames())
            if (window.isShowing() && window instanceof JFrame)
                frame = (JFrame) window;
        JTabbedPane tabs = Windows.find(frame.getContentPane(), JTabbedPane.class);
        assertEquals("com.belraria.app.email", tabs.getTitleAt(0));
        assertEquals("System", tabs.getTitleAt(1));
        assertEquals("Applications", tabs.getTitleAt(2));

        Map<BigDecimal, BigDecimal> nodes = points(tabs, "com.belraria.app.email", "Total DOM Nodes");
        // Polls at most 100 times at 100 ms, about 10 seconds; if no sample arrives, the next line
        // fails on iterator().next() of an empty map.
        for (int i = 0; i < 100 && nodes.isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(1200, nodes.values().iterator().next().intValue());
        File stats = new File(phone, "usr/share/luna-replies/com.belraria.lunastats/getStats");
        // The reply was written as one line, so readAll(...)[0] is the whole JSON. Only the email
        // node count contains "1200", so only that value becomes 1250.
        StandInDevice.write(phone, "usr/share/luna-replies/com.belraria.lunastats/getStats",
                Utility.readAll(stats)[0].replace("1200", "1250") + "\n");
        // Earlier samples stay in the map, so the test waits for 1250 to appear among the values
        // instead of checking the first one.
        for (int i = 0; i < 100 && !nodes.containsValue(new BigDecimal(1250)); i++)
            Thread.sleep(100);
        assertTrue(nodes.containsValue(new BigDecimal(1250)));
        assertEquals(4, points(tabs, "com.belraria.app.email", "Total Open Service Handles").values()
                .iterator().next().intValue());
        assertEquals(20, points(tabs, "System", "Heap Size").values().iterator().next().intValue());
        // The getStats reply has no CPU field, so these points come from elsewhere in the relay.
        assertTrue(points(tabs, "System", "CPU").size() > 0);

        TableModel table = Windows.find(frame.getContentPane(), JTable.class).getModel();
        assertEquals("Name", table.getColumnName(0));
        assertEquals("DOM Nodes", table.getColumnName(1));
        assertEquals("Service Handlers", table.getColumnName(2));
        // The reply has three documents but the table shows two rows, email then maps; calendar is
        // not listed.
        assertEquals(2, table.getRowCount());
        assertEquals("com.belraria.app.email", table.getValueAt(0, 0));
        // The table shows the latest node count, 1250, not the first sample.
        assertEquals(1250, table.getValueAt(0, 1));
        assertEquals("com.example.maps", table.getValueAt(1, 0));

        // The resulting gc call is checked only at the end of the test, through the luna-send log.
        Windows.click(Windows.button(frame.getContentPane(), "Force JavaScript GC"));
        Windows.click(menuItem(frame, "Nodes of Applications"));
        JDialog diff = Windows.waitForDialog("");
        TableModel diffs = Windows.find(diff, JTable.class).getModel();
        assertEquals("Application", diffs.getColumnName(0));
        assertEquals("com.belraria.app.email", diffs.getValueAt(0, 0));
        // 50 is 1250 − 1200, the change in email's DOM nodes between the first and the latest
        // sample.
        assertEquals(50, ((Number) diffs.getValueAt(0, 1)).intValue());
        Windows.click(Windows.button(diff, "OK"));

        // Naming two apps adds their tabs in front, in the order typed, so the count goes from 3
        // to 5.
        Windows.click(menuItem(frame, "Monitor Applications ..."));
        JDialog names = Windows.waitForDialog("Monitor Applications Names (separated by comma)");
        Windows.find(names, JTextField.class).setText("com.belraria.app.calendar,com.example.maps");
        Windows.click(Windows.button(names, "OK"));
        // Waits at most about 5 seconds for both new tabs.
        for (int i = 0; i < 50 && tabs.getTabCount() < 5; i++)
            Thread.sleep(100);
        assertEquals("com.belraria.app.calendar", tabs.getTitleAt(0));
        assertEquals("com.example.maps", tabs.getTitleAt(1));
        assertEquals(5, tabs.getTabCount());

        // log is only the assertion message; calls holds every logged line so the exact gc command
        // can be matched.
        String log = Utility.readAll(new File(phone, "tmp/luna.log"))[0];
        List<String> calls = Arrays.asList(Utility.readAll(new File(phone, "tmp/luna.log")));
        assertTrue(log, calls.contains("palm://com.belraria.lunastats/gc -n 1 {}"));
    }

    @Test
    public void wormStartsAndExits() throws Exception {
        // -h prints the usage and exits with code 1, not 0.
        StandInDevice.Result result = StandInDevice.java(new String[0], "worm", "-h");
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.startsWith("Usage: [ -d uid ] [ -h ] app_id_1"));

        // A private temp dir is passed as java.io.tmpdir so that robo-perf- files left behind by
        // the run can be counted.
        File tmp = new File(dir, "java-tmp");
        Utility.mkdirs(tmp);
        // The setting attaches the castle at phone; ClickDriver picks menu item Exit in the worm
        // window, which must exit with 0 and leave no robo-perf- files.
        result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone), "-Djava.io.tmpdir=" + tmp },
                "com.belraria.automation.ClickDriver", "menu", "Exit", "worm", "com.belraria.app.email");
        assertEquals(result.output, 0, result.code);
        assertEquals(0, tmp.listFiles(new java.io.FilenameFilter() {
            public boolean accept(File parent, String name) {
                return name.startsWith("robo-perf-");
            }
        }).length);
        // Without the device setting, worm shows "No device found"; ClickDriver presses Ok and the
        // process exits with 1.
        result = StandInDevice.java(new String[0], "com.belraria.automation.ClickDriver", "No device found", "Ok",
                "worm", "com.belraria.app.email");
        assertEquals(result.output, 1, result.code);
    }

    @Test
    public void withoutAppsTheMonitorAsksForThem() throws Exception {
        relay = new NovacomDataRelay(NovacomUtility.connect(null), dir);
        final WebOSResourceMonitor monitor = new WebOSResourceMonitor(relay);
        // show runs on another thread so that this thread stays free to find and answer the names
        // dialog it opens.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(new Runnable() {
            public void run() {
                monitor.show(new String[0]);
            }
        });
        JDialog names = Windows.waitForDialog("Monitor Applications Names (separated by comma)");
        for (Frame window : Frame.getFrames())
            if (window.isShowing() && window instanceof JFrame)
                frame = (JFrame) window;
        Windows.find(names, JTextField.class).setText("com.example.maps");
        Windows.click(Windows.button(names, "OK"));
        JTabbedPane tabs = Windows.find(frame.getContentPane(), JTabbedPane.class);
        // Three tabs means the chosen app plus System and Applications.
        for (int i = 0; i < 50 && tabs.getTabCount() < 3; i++)
            Thread.sleep(100);
        assertEquals("com.example.maps", tabs.getTitleAt(0));
        Map<BigDecimal, BigDecimal> nodes = points(tabs, "com.example.maps", "Total DOM Nodes");
        for (int i = 0; i < 100 && nodes.isEmpty(); i++)
            Thread.sleep(100);
        // 300 is the maps node count from the reply written in setUp.
        assertEquals(300, nodes.values().iterator().next().intValue());

        WebOSInfoGraph graph = Windows.find((java.awt.Container) tabs.getComponentAt(0), WebOSInfoGraph.class);
        File gif = new File(dir, "nodes.gif");
        // The GIF that print writes must be exactly as wide as the graph component on screen.
        graph.print(gif);
        assertEquals(graph.getWidth(), org.apache.sanselan.Sanselan.getBufferedImage(gif).getWidth());
    }
}
