/*
 * Builds the table contents of one device from its builds, keyed by the short app name and then
 * the scene name. A first pass collects, for every app and scene, the union of data keys seen in
 * any build. A second pass turns each scene into column headers and one row per build holding the
 * build number and that build's scene data. All work happens in the constructor, and getData only
 * reads the result.
 */
package com.belraria.nova.robodevice.plot.performance;

import com.belraria.automation.luna.performance.AppData;
import com.belraria.automation.luna.performance.BuildData;
import com.belraria.automation.luna.performance.SceneData;
import com.belraria.automation.utils.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class PerformanceTableData {

    /**
     * Field initializers run before this body, so the map declared further down already exists
     * when createMap fills it.
     */
    PerformanceTableData(BuildData[] builds) {
        createMap(builds);
    }

    /**
     * Expects the short app name, the part after the last dot, as the app tab titles show it;
     * returns null when the app or scene is absent.
     */
    ColumnData getData(String appName, String sceneName) {
        final Map<String, ColumnData> sceneMap = map.get(appName);
        if (sceneMap != null) {
            return sceneMap.get(sceneName);
        }
        return null;
    }

    /**
     * Columns start with "Build" and "Total", followed by the sorted data keys with "Layouts"
     * dropped in any letter case. For example, the keys {"Render", "Layouts", "Draw"} give
     * ["Build", "Total", "Draw", "Render"]. Rows are looked up under the full app name.
     */
    private void createMap(BuildData[] builds) {
        final Map<String, Map<String, Set<String>>> appNameMap = createAppMap(builds);
        for (Map.Entry<String, Map<String, Set<String>>> app : appNameMap.entrySet()) {
            final String appName = app.getKey();
            String simpleAppName = appName;
            int idx = appName.lastIndexOf('.');
            if (idx > 0) {
                simpleAppName = appName.substring(idx + 1);
            }
            Map<String, ColumnData> appDataMap = map.get(simpleAppName);
            if (appDataMap == null) {
                appDataMap = new HashMap<String, ColumnData>();
                map.put(simpleAppName, appDataMap);
            }
            Map<String, Set<String>> sceneMap = app.getValue();
            for (Map.Entry<String, Set<String>> entry : sceneMap.entrySet()) {
                final String sceneName = entry.getKey();
                final ArrayList<String> list = new ArrayList<String>();
                list.add("Build");
                list.add("Total");
                final Set<String> names = entry.getValue();
                for (String name : names) {
                    if (!"Layouts".equalsIgnoreCase(name)) {
                        list.add(name);
                    }
                }
                final String[] columnNames = StringUtility.toArray(list);
                appDataMap.put(sceneName, new ColumnData(columnNames, createData(builds, appName, sceneName)));
            }
        }
    }

    /**
     * Yields full app name, then scene name, then every data key seen for that scene in any build;
     * TreeSet keeps the keys sorted.
     */
    private Map<String, Map<String, Set<String>>> createAppMap(BuildData[] builds) {
        final Map<String, Map<String, Set<String>>> apps = new HashMap<String, Map<String, Set<String>>>();
        for (int i = 0; i < builds.length; i++) {
            BuildData buildData = builds[i];
            for (AppData appData : buildData.getMap().values()) {
                String appName = appData.getAppName();
                Map<String,Set<String>> sceneMap = apps.get(appName);
                if (sceneMap==null) {
                    sceneMap = new HashMap<String, Set<String>>();
                    apps.put(appName, sceneMap);
                }
                for (SceneData sceneData : appData.getMap().values()) {
                    String name = sceneData.getName();
                    Set<String> set = sceneMap.get(name);
                    if (set==null) {
                        set = new TreeSet<String>();
                        sceneMap.put(name, set);
                    }
                    set.addAll(sceneData.getMap().keySet());
                }
            }
        }
        return apps;
    }

    /**
     * Short app name, then scene name, then the columns and rows for that scene's table.
     */
    private final Map<String, Map<String, ColumnData>> map = new HashMap<String, Map<String, ColumnData>>();

    /**
     * Column headers plus one cell per build, in the order of the builds array.
     */
    public static class ColumnData {
        private final String[] names;
        private final CellData[] data;

        public String[] getNames() {
            return names;
        }

        public CellData[] getData() {
            return data;
        }

        private ColumnData(String[] names, CellData[] data) {
            this.names = names;
            this.data = data;
        }
    }

    /**
     * A build's number and its data for one scene, which is null when that build lacks the app or
     * the scene.
     */
    public static class CellData {
        private final int number;
        private final SceneData data;

        public int getNumber() {
            return number;
        }

        public SceneData getData() {
            return data;
        }

        private CellData(int number, SceneData data) {
            this.number = number;
            this.data = data;
        }
    }

    private static CellData[] createData(BuildData[] builds, String appName, String sceneName) {
        final CellData[] data = new CellData[builds.length];
        for (int i = 0; i < builds.length; i++) {
            BuildData build = builds[i];
            SceneData sceneData = null;
            // BuildData keys its apps by lower-cased name.
            AppData appData = build.getMap().get(appName.toLowerCase());
            if (appData != null) {
                sceneData = appData.getMap().get(sceneName);
            }
            data[i] = new CellData(build.getBuildNumber(), sceneData);
        }
        return data;
    }

}
