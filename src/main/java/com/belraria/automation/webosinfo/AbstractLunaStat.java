/*
 * Parses a stats report, given as JSON or as a stream of JSON text, into per-document entries,
 * per-application totals and JS heap figures. The constructor first reads the documents array
 * through getDocs, which calls add for each document with an appId. add keeps every document in
 * list and merges its counts into the map this class extends, keyed by the name before the first
 * space. The constructor then reads heap capacity and size from the counters object and keeps the
 * whole JSON text for getBytes.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLunaStat extends StatMap<AbstractLunaStat.Stat> {

    private static final String REF_COUNT = "refCount";
    private static final String COUNTERS = "counters";

    AbstractLunaStat(InputStream is) throws IOException {
        this(convertToJSON(is));
    }

    /**
     * A bad documents array is rethrown as IOException. A missing or malformed counters object is
     * only logged, which leaves the heap figures at 0 and heapStat null.
     */
    AbstractLunaStat(JSONObject json) throws IOException {
        try {
            getDocs(json);
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }

        try {
            JSONObject counters = json.getJSONObject(COUNTERS);
            // A jsHeap object takes precedence, and its committed and used values are cast to int.
            // Without it, the flat jsHeapCapacity and jsHeapSize counters are used.
            if (counters.has(JS_HEAP)) {
                heapStat = new JSHeapStat(counters.getJSONObject(JS_HEAP));
                heapCapacity = (int) heapStat.get("committed");
                heapSize = (int) heapStat.get("used");
            } else {
                heapCapacity = counters.getInt("jsHeapCapacity");
                heapSize = counters.getInt("jsHeapSize");
            }
        } catch (JSONException e) {
            Utility.log(e);
        }

        jsonString = json.toString();
    }

    /**
     * The bytes are decoded with the platform default charset.
     */
    static JSONObject convertToJSON(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Utility.copy(is, baos, true);
        return JSONUtility.getJSONObject(new String(baos.toByteArray()));
    }

    public static final Stat[] EMPTY_STAT_ARRAY = new Stat[0];
    private static final String URL = "url";
    private static final String OPEN_SERVICE_HANDLES = "openServiceHandles";
    private static final String NODES = "nodes";

    private static final String APP_ID = "appId";
    private String jsonString;
    private JSHeapStat heapStat;
    public static final String JS_HEAP = "jsHeap";

    public JSHeapStat getHeapStat() {
        return heapStat;
    }

    /**
     * Encodes with the platform default charset.
     */
    public byte[] getBytes() {
        return jsonString.getBytes();
    }

    /**
     * Holds one document's figures. The same type also serves as the running total per name, where
     * nodes and open service handles grow through addNodes and addServiceHandlers.
     */
    public static class Stat {
        private int nodes;
        private final String name;
        private final String fullName;
        private final String url;
        private final String refCount;

        public String getRefCount() {
            return refCount;
        }

        public String getUrl() {
            return url;
        }

        public String getFullName() {
            return fullName;
        }

        public int getOpenServiceHandles() {
            return openServiceHandles;
        }

        void addNodes(int nodes) {
            this.nodes += nodes;
        }

        void addServiceHandlers(int openServiceHandles) {
            this.openServiceHandles += openServiceHandles;
        }

        Stat(String fullName, String name, String url, int nodes, int openServiceHandles, String refCount) {
            this.fullName = fullName;
            this.url = url;
            this.name = name;
            this.nodes = nodes;
            this.openServiceHandles = openServiceHandles;
            this.refCount = refCount;
        }

        private int openServiceHandles;
        public int getNodes() {
            return nodes;
        }

        public String getName() {
            return name;
        }

    }

    private final List<Stat> list = new ArrayList<Stat>();

    public Stat[] getList() {
        return list.toArray(EMPTY_STAT_ARRAY);
    }

    /**
     * Each call adds a fresh entry to list. For a non-empty name it also updates the map total.
     * The first document with a name stores a separate Stat, so list entries are never changed by
     * later totals, and later documents only add their counts. url, refCount and fullName stay
     * those of the first document.
     */
    private void add(String fullName, String name, String url, int nodes, int openServiceHandles, String refCount) {
        list.add(new Stat(fullName, name, url, nodes, openServiceHandles, refCount));
        if (StringUtility.nullOrEmpty(name)) {
            return;
        }
        Stat stat = get(name);
        if (stat == null) {
            stat = new Stat(fullName, name, url, nodes, openServiceHandles, refCount);
        } else {
            stat.addNodes(nodes);
            stat.addServiceHandlers(openServiceHandles);
        }
        add(stat.getName(), stat);
    }

    /**
     * Documents without appId are skipped. Missing counts default to 0, and a missing url or
     * refCount becomes an empty string. The name is the trimmed appId up to its first space, so
     * "appA 12" gives name appA and fullName "appA 12".
     */
    private void getDocs(JSONObject json) throws JSONException {
        JSONArray docs = json.getJSONArray("documents");
        for (int i = 0, len = docs.length(); i < len; i++) {
            JSONObject doc = docs.getJSONObject(i);
            if (doc.has(APP_ID)) {
                String fullName = doc.getString(APP_ID);
                int nodes = doc.has(NODES) ? doc.getInt(NODES) : 0;
                int openServiceHandles = doc.has(OPEN_SERVICE_HANDLES) ? doc.getInt(OPEN_SERVICE_HANDLES) : 0;
                String refCount = doc.has(REF_COUNT) ? doc.getString(REF_COUNT) : "";
                String url = doc.has(URL) ? doc.getString(URL) : "";
                fullName = fullName.trim();
                String name = fullName;
                int idx = fullName.indexOf(' ');
                if (idx > 0) {
                    name = fullName.substring(0, idx);
                }
                add(fullName, name, url, nodes, openServiceHandles, refCount);
            }
        }
    }

    private int heapCapacity;
    private int heapSize;

    public int getHeapCapacity() {
        return heapCapacity;
    }

    public int getHeapSize() {
        return heapSize;
    }

}
