/*
 * Builds a zip that holds four run zips, two builds each for CASTLE and PIXIE, then checks the
 * window PerformanceGraph opens on it: device tabs, app tabs, scene tabs, a chart and the table.
 * It also drives perf_plot.FilePicker through its dialogs from a worker thread, and runs perf_plot
 * in a new JVM to check its exit codes. setUp makes a fresh temp directory for each test and
 * tearDown deletes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.Windows;
import com.belraria.automation.luna.performance.PerfCSVData;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;
import com.belraria.nova.robodevice.plot.performance.PerformanceGraph;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.sourceforge.chart2d.LBChart2D;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * perf_plot: its file picker, and the window of charts and table that it opens on a zip of
 * convert_perf's zips.
 */
public class PerfPlotTest {
    private File dir;
    private File zip;

    /**
     * Writes one run directory with a marker file named and filled with device-build, for example
     * CASTLE-1234, and two app CSVs, then zips it into all/ as device-build-run.zip. Only the
     * Total of the Email list scene depends on total; every other value is the same in each build.
     */
    private void build(String device, int build, int total) throws Exception {
        File run = new File(dir, "run-" + device + build);
        StandInDevice.write(run, device + "-" + build, device + "-" + build + "\n");
        StandInDevice.write(run, "com.belraria.app.Email.csv", "Scene,Layouts,Total,layout,render,URL\n"
                + "list,3," + total + ",30,11, file:///email.html\ncompose,1,50,5,5, file:///email.html\n");
        StandInDevice.write(run, "com.belraria.app.phone.csv", "Scene,Layouts,Total,render,URL\n"
                + "dial,1,80,20, file:///phone.html\n");
        ZipUtility.zip(new File(dir, "all/" + device + "-" + build + "-run.zip"), run);
    }

    @Before
    public void setUp() throws Exception {
        dir = Utility.createTempDir("perf-plot-", ".tmp");
        Utility.mkdirs(new File(dir, "all"));
        // CASTLE gets builds 1234 and 1300 with list totals 110 and 90, which are the two rows the
        // table check expects for that device.
        build("CASTLE", 1234, 110);
        build("CASTLE", 1300, 90);
        build("PIXIE", 1234, 150);
        build("PIXIE", 1250, 140);
        // runs.zip is made from all/ alone, so it holds the four run zips and not the run
        // directories.
        zip = new File(dir, "runs.zip");
        ZipUtility.zip(zip, new File(dir, "all"));
    }

    @After
    public void tearDown() throws Exception {
        Utility.recursiveDelete(dir);
    }

    @Test
    public void chartsAndTableOfTheRuns() throws Exception {
        final PerformanceGraph graph = new PerformanceGraph(PerfCSVData.createData(zip), true);
        // The frame is expected to ignore its close button; the test disposes of it itself at the
        // end.
        assertEquals(JFrame.DO_NOTHING_ON_CLOSE, graph.getDefaultCloseOperation());
        List<JTabbedPane> panes = Windows.all(graph.getContentPane(), JTabbedPane.class);
        // The first tabbed pane found is expected to be the device level, with one tab per device,
        // each holding an app-level pane.
        JTabbedPane devices = panes.get(0);
        assertEquals(JTabbedPane.BOTTOM, devices.getTabPlacement());
        assertEquals("CASTLE", devices.getTitleAt(0));
        assertEquals("PIXIE", devices.getTitleAt(1));
        final JTabbedPane apps = (JTabbedPane) devices.getComponentAt(0);
        assertEquals(JTabbedPane.LEFT, apps.getTabPlacement());
        // App tabs take the part of the CSV name after the package prefix, so Email keeps its
        // capital and phone stays lower case.
        assertEquals("Email", apps.getTitleAt(0));
        assertEquals("phone", apps.getTitleAt(1));
        final JTabbedPane scenes = (JTabbedPane) apps.getComponentAt(0);
        assertEquals(JTabbedPane.TOP, scenes.getTabPlacement());
        // Scenes are expected in alphabetical order, compose before list, even though list is the
        // first row in the CSV.
        assertEquals("compose", scenes.getTitleAt(0));
        assertEquals("list", scenes.getTitleAt(1));
        LBChart2D chart = Windows.find((java.awt.Container) scenes.getComponentAt(1), LBChart2D.class);
        // The chart has no size before layout, so it is sized and painted onto an offscreen image;
        // with no assertion after it, this only checks that painting does not throw.
        chart.setSize(400, 300);
        chart.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                graph.setVisible(true);
            }
        });
        // Gives the window time to appear before the tab selections change on the event thread.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Switching to phone and back, then choosing the list scene, is expected to leave
                // the table showing the list rows for CASTLE's Email.
                apps.setSelectedIndex(1);
                apps.setSelectedIndex(0);
                scenes.setSelectedIndex(1);
            }
        });
        TableModel model = Windows.find(graph.getContentPane(), JTable.class).getModel();
        // Five columns, with Build first, Total second and layout at index 3. Rows follow build
        // order, 1234 then 1300, so their totals are 110 and 90, and layout is 30 in both because
        // build writes a fixed 30.
        assertEquals(5, model.getColumnCount());
        assertEquals("Build", model.getColumnName(0));
        assertEquals("Total", model.getColumnName(1));
        assertEquals("layout", model.getColumnName(3));
        assertEquals(2, model.getRowCount());
        assertEquals(1234, model.getValueAt(0, 0));
        assertEquals(110, model.getValueAt(0, 1));
        assertEquals(90, model.getValueAt(1, 1));
        assertEquals(30, model.getValueAt(1, 3));
        graph.dispose();
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses; setAccessible
     * lets the test read the private state FilePicker kept.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void filePickerChecksTheFile() throws Exception {
        // The FilePicker constructor is expected to return only once its dialog is accepted, so it
        // is built on another thread while the test clicks through the dialogs, and picked.get
        // waits for it.
        Future<perf_plot.FilePicker> picked = Executors.newSingleThreadExecutor().submit(
                new Callable<perf_plot.FilePicker>() {
                    public perf_plot.FilePicker call() {
                        return new perf_plot.FilePicker();
                    }
                });
        JDialog picker = Windows.waitForDialog("Zip File:");
        Windows.click(Windows.button(picker, "Browse"));
        JDialog browse = Windows.waitForDialog("Open");
        JFileChooser chooser = Windows.find(browse, JFileChooser.class);
        // The filter accepts the zip and directories but rejects the marker file without an
        // extension; the path resolves through all/.. to dir/run-PIXIE1250/PIXIE-1250.
        assertTrue(chooser.getFileFilter().accept(zip));
        assertTrue(chooser.getFileFilter().accept(dir));
        assertFalse(chooser.getFileFilter().accept(new File(dir, "all/../run-PIXIE1250/PIXIE-1250")));
        chooser.cancelSelection();

        // OK with an empty field must show "Please select a file"; a missing file must show "Can't
        // find" with the absolute path. The picker must stay open after both.
        Windows.click(Windows.button(picker, "OK"));
        Windows.click(Windows.button(Windows.waitForDialog("Please select a file"), "Ok"));
        JTextField field = Windows.find(picker, JTextField.class);
        field.setText(new File(dir, "none.zip").getPath());
        Windows.click(Windows.button(picker, "OK"));
        Windows.click(Windows.button(Windows.waitForDialog("Can't find " + new File(dir, "none.zip").getAbsolutePath()), "Ok"));
        // The pause gives the picker time to close if it were going to, so isShowing proves it
        // stayed open.
        Thread.sleep(300);
        assertTrue(picker.isShowing());

        field.setText(zip.getPath());
        Windows.find(picker, JCheckBox.class).setSelected(true);
        Windows.click(Windows.button(picker, "OK"));
        perf_plot.FilePicker done = picked.get();
        assertEquals(zip, field(done, "file"));
        assertTrue(((JCheckBox) field(done, "addTable")).isSelected());
    }

    @Test
    public void cancelOrMissingZipExits() throws Exception {
        // ClickDriver runs perf_plot in a new JVM and clicks Cancel in the "Zip File:" dialog.
        // ClickDriver exits 99 if the program does not end by itself, so exit 0 shows that
        // cancelling ends perf_plot normally.
        StandInDevice.Result cancelled = StandInDevice.java(new String[0], "com.belraria.automation.ClickDriver",
                "Zip File:", "Cancel", "perf_plot");
        assertEquals(cancelled.output, 0, cancelled.code);
        // Given a missing path as its argument, perf_plot must exit with 1 and print "Can't find"
        // with the absolute path.
        StandInDevice.Result result = StandInDevice.java(new String[0], "perf_plot",
                new File(dir, "none.zip").getPath());
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.contains("Can't find " + new File(dir, "none.zip").getAbsolutePath()));
    }
}
