/*
 * Shows performance results as nested tabs: one bottom tab per device, one left tab per app and
 * one top tab per scene. Each scene tab holds a bar chart of that scene's "Total" value for every
 * build. When a table is requested, the frame is split with a JTable on the right. Selection
 * listeners at each tab level record the chosen title in a shared TableSelector, which rebuilds
 * the table model. Table data for all devices is built on a background thread into a synchronized
 * map, and the table shows that data once it has loaded.
 */
package com.belraria.nova.robodevice.plot.performance;

import com.belraria.automation.luna.performance.AppData;
import com.belraria.automation.luna.performance.BuildData;
import com.belraria.automation.luna.performance.Data;
import com.belraria.automation.luna.performance.PerfCSVData;
import com.belraria.automation.luna.performance.SceneData;
import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.sourceforge.chart2d.Chart2D;
import net.sourceforge.chart2d.Chart2DProperties;
import net.sourceforge.chart2d.Dataset;
import net.sourceforge.chart2d.GraphChart2DProperties;
import net.sourceforge.chart2d.GraphProperties;
import net.sourceforge.chart2d.LBChart2D;
import net.sourceforge.chart2d.LegendProperties;
import net.sourceforge.chart2d.MultiColorsProperties;
import net.sourceforge.chart2d.Object2DProperties;

public class PerformanceGraph extends JFrame {


    /**
     * Set only when a table is requested; every tab listener checks it for null, so without a
     * table a tab change only switches the view.
     */
    private TableSelector tableSelector;
    @SuppressWarnings({"FieldCanBeLocal"})
    private JTable table;

    /**
     * Each element of data describes one device; the window title, closing and sizing depend on
     * addTable.
     */
    public PerformanceGraph(PerfCSVData[] data, boolean addTable) {
        // Closing does nothing by itself, so a cancelled "OK to exit?" leaves the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                final MessageDialog messageDialog = new MessageDialog(PerformanceGraph.this, "OK to exit?", false);
                if (messageDialog.answer) {
                    System.exit(0);
                }
            }
        });
        if (addTable) {
            setSize(new Dimension(1100, 500));
            setLocation(100, 50);
            // Must be assigned before getDeviceTab runs, because the tab listeners created there
            // read this field.
            tableSelector = new TableSelector();
            // Builds each device's table data off the event thread so the charts appear without
            // waiting; a device looked up before its entry is stored yields an empty table.
            new Thread(new Runnable() {
                public void run() {
                    for (PerfCSVData perfCSVData : data) {
                        tableSelector.deviceDataMap.put(perfCSVData.getDevice(), new PerformanceTableData(perfCSVData.getBuilds()));
                    }
                }
            }).start();
            table = new JTable();
            // The first component added becomes the left side (the charts), the second the right
            // side (the table).
            final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.add(getDeviceTab(data));
            splitPane.add(new JScrollPane(table));
            add(splitPane);
        } else {
            add(getDeviceTab(data));
            setSize(new Dimension(600, 500));
            setLocation(300, 50);
        }
    }

    /**
     * Tab titles are device names, which are also the keys of deviceDataMap, so the table lookup
     * finds the device chosen here.
     */
    private JTabbedPane getDeviceTab(PerfCSVData[] data) {
        final JTabbedPane pane = new JTabbedPane(JTabbedPane.BOTTOM);
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final int index = pane.getSelectedIndex();
                if (tableSelector != null) {
                    tableSelector.device = pane.getTitleAt(index);
                    tableSelector.changeTable();
                }
            }
        });
        for (PerfCSVData perfCSVData : data) {
            final JTabbedPane appTab = getAppTab(perfCSVData.getBuilds());
            pane.addTab(perfCSVData.getDevice(), appTab);
        }
        return pane;
    }

    /**
     * Tabs follow the sorted order of the full app names that getTotalGraphs returns, even though
     * only the shortened names are shown.
     */
    private JTabbedPane getAppTab(BuildData[] builds) {
        final Map<String, Map<String, Chart2D>> map = getTotalGraphs(builds);
        final JTabbedPane pane = new JTabbedPane(JTabbedPane.LEFT);
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final int index = pane.getSelectedIndex();
                if (tableSelector != null) {
                    tableSelector.app = pane.getTitleAt(index);
                    tableSelector.changeTable();
                }
            }
        });
        for (Map.Entry<String, Map<String, Chart2D>> entry : map.entrySet()) {
            String name = entry.getKey();
            // Only the part after the last dot is kept, so "com.belraria.app.email" becomes "email".
            // PerformanceTableData keys its map the same way, so these titles match its lookups. A
            // name with no dot, or whose only dot is its first character, is kept whole.
            int idx = name.lastIndexOf('.');
            if (idx > 0) {
                name = name.substring(idx + 1);
            }
            final JTabbedPane sceneTab = getSceneTab(entry.getValue());
            pane.addTab(name, sceneTab);
        }
        return pane;
    }

    /**
     * Scene tabs appear in sorted scene-name order, each a white bordered panel with the chart
     * filling its center.
     */
    private JTabbedPane getSceneTab(Map<String, Chart2D> scenes) {
        final JTabbedPane pane = new JTabbedPane(JTabbedPane.TOP);
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final int index = pane.getSelectedIndex();
                if (tableSelector != null) {
                    tableSelector.scene = pane.getTitleAt(index);
                    tableSelector.changeTable();
                }
            }
        });
        for (Map.Entry<String, Chart2D> sceneEntry : scenes.entrySet()) {
            final Chart2D graph = sceneEntry.getValue();
            final JComponent panel = UIUtility.getBorderPanel();
            panel.add(graph, BorderLayout.CENTER);
            panel.setBackground(Color.WHITE);
            final String sceneName = sceneEntry.getKey();
            pane.addTab(sceneName, panel);
        }
        return pane;
    }

    /**
     * Both levels are TreeMaps, so the unordered maps from getFunctions come back sorted by app
     * name and then scene name, which fixes tab order. One label array is shared by every chart.
     */
    private Map<String, Map<String, Chart2D>> getTotalGraphs(BuildData[] builds) {
        final String[] buildLabels = getBuildLabels(builds);
        final Map<String, Map<String, Chart2D>> map = new TreeMap<String, Map<String, Chart2D>>();
        final Map<String, Map<String, Dataset>> functions = getFunctions(builds, "Total");
        for (Map.Entry<String, Map<String, Dataset>> appEntry : functions.entrySet()) {
            Map<String, Chart2D> appMap = new TreeMap<String, Chart2D>();
            String appName = appEntry.getKey();
            map.put(appName, appMap);
            for (Map.Entry<String, Dataset> sceneEntry : appEntry.getValue().entrySet()) {
                String sceneName = sceneEntry.getKey();
                final Chart2D chart = createChart(sceneEntry.getValue(), buildLabels);
                appMap.put(sceneName, chart);
            }
        }
        return map;
    }

    /**
     * Label i is the number of build i, matching category i that getFunctions fills: builds 101
     * and 102 give the labels "101" and "102" under the first and second bars.
     */
    private String[] getBuildLabels(BuildData[] builds) {
        final String[] labels = new String[builds.length];
        for (int i = 0; i < builds.length; i++) {
            int number = builds[i].getBuildNumber();
            labels[i] = number + "";
        }
        return labels;
    }

    /**
     * Charts one dataset with build labels on the category axis. The title "Total" is written here
     * separately from the key passed to getFunctions.
     */
    private Chart2D createChart(Dataset dataset, String[] buildLabels) {
        final LBChart2D chart = new LBChart2D();
        chart.addDataset(dataset);
        chart.addGraphProperties(new GraphProperties());
        chart.setLegendProperties(new LegendProperties());
        chart.addMultiColorsProperties(new MultiColorsProperties());

        final GraphChart2DProperties graphChart2DProps = new GraphChart2DProperties();
        graphChart2DProps.setLabelsAxisLabelsTexts(buildLabels);
        graphChart2DProps.setLabelsAxisTitleText("Builds");
        graphChart2DProps.setNumbersAxisTitleText("millisconds");
        chart.setGraphChart2DProperties(graphChart2DProps);

        final Object2DProperties object2DProps = new Object2DProperties();
        object2DProps.setObjectTitleText("Total");
        chart.setObject2DProperties(object2DProps);

        final Chart2DProperties chart2DProps = new Chart2DProperties();
        chart2DProps.setChartDataLabelsPrecision(-1);
        chart.setChart2DProperties(chart2DProps);

        return chart;
    }

    /**
     * Merges apps and scenes by name across all builds into app name, then scene name, then
     * dataset. Each dataset has one set, one category per build and one value, and set(0, i, 0, v)
     * stores build i's value for key. For example, with builds [101, 102] and a scene present in
     * both, categories 0 and 1 get each build's value. A build lacking the scene leaves its
     * category untouched here.
     */
    private Map<String, Map<String, Dataset>> getFunctions(BuildData[] builds, String key) {
        final Map<String, Map<String, Dataset>> map = new HashMap<String, Map<String, Dataset>>();
        for (int i = 0; i < builds.length; i++) {
            BuildData build = builds[i];
            Collection<AppData> apps = build.getMap().values();
            for (AppData app : apps) {
                String appName = app.getAppName();
                Map<String, Dataset> sceneMap = map.get(appName);
                if (sceneMap == null) {
                    sceneMap = new HashMap<String, Dataset>();
                    map.put(appName, sceneMap);
                }
                Collection<SceneData> scenes = app.getMap().values();
                for (SceneData sceneData : scenes) {
                    String name = sceneData.getName();
                    Dataset dataSet = sceneMap.get(name);
                    if (dataSet == null) {
                        dataSet = new Dataset(1, builds.length, 1);
                        sceneMap.put(name, dataSet);
                    }
                    Data<Integer> data = sceneData.get(key);
                    if (data == null) {
                        // Any scene without the key aborts building the whole frame, since the
                        // exception propagates out of the constructor.
                        throw new IllegalArgumentException("Can't find '" + key + "' in " + name + " of " + appName + " in build " + build.getBuildNumber());
                    }
                    dataSet.set(0, i, 0, data.getValue().floatValue());
                }
            }
        }
        return map;
    }

    /**
     * Holds the latest tab title chosen at each of the three levels; each field keeps its value
     * until a tab at its own level changes. Because this class extends nothing, isVisible() here
     * is the enclosing frame's.
     */
    private class TableSelector {

        private String device;
        private String app;
        private String scene;
        // Filled by the loading thread and read on the event thread.
        private final Map<String, PerformanceTableData> deviceDataMap = Collections.synchronizedMap(new HashMap<String, PerformanceTableData>());

        public TableSelector() {
        }

        /**
         * Does nothing while the frame is hidden, so selection events raised as tabs are added
         * during construction only record titles. An unloaded device, or an app or scene it lacks,
         * gives a null ColumnData and so an empty table.
         */
        public void changeTable() {
            if (isVisible()) {
                final PerformanceTableData performanceTableData = deviceDataMap.get(device);
                final PerformanceTableData.ColumnData data = performanceTableData == null ? null : performanceTableData.getData(app, scene);
                final PerformanceTableModel model = new PerformanceTableModel(data);
                table.setModel(model);
                model.fireTableDataChanged();
            }
        }
    }
}
