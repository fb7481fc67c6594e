/*
 * Reads back the zipped buckets, one sample at a time, in ascending bucket number and, within each
 * zip, ascending timestamp. Only one ZipFile is open at a time. loadData opens the next zip and
 * groups its entries by timestamp into dataSet, and getNextData hands them out through loadMap.
 * Clearing dataSet is what makes the next call move to the following zip. reset rewinds to the
 * first zip without rescanning the directory.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DataDirectoryReader {
    /**
     * One sample: its timestamp and its files' contents, keyed by plain file name.
     */
    public static class WebOSDataMap {
        public final long time;
        public final Map<String, byte[]>map;
        private WebOSDataMap(long time, Map<String, byte[]>map) {
            this.time = time;
            this.map = map;
        }
    }

    public DataDirectoryReader(File rootDir) {
        zipFiles = getDataFiles(rootDir);
    }

    /**
     * Closes any open zip, so the next getNextData reopens the first one.
     */
    public void reset() {
        noMoreData = false;
        currentFileIdx = 0;
        currentDataIdx = 0;
        dataSet = null;
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                // already unusable
            }
        }
        zipFile = null;
    }

    /**
     * Returns null once everything has been read, or when there are no zips. noMoreData() becomes
     * true as soon as the final sample is returned, not on the call after it.
     */
    public WebOSDataMap getNextData() throws ZipException, IOException {
        if (noMoreData || zipFiles.length == 0) {
            return null;
        }
        // dataSet is null at the start and after a zip has been used up.
        if (dataSet == null) {
            loadData();
            currentDataIdx = 0;
        }
        Data data = dataSet[currentDataIdx];
        WebOSDataMap roboData = loadMap(data);
        ++currentDataIdx;
        // After the last sample of a zip, dataSet is cleared. If no zip follows, the zip is closed
        // and noMoreData is set within this same call.
        if (currentDataIdx >= dataSet.length) {
            dataSet = null;
            if (currentFileIdx >= zipFiles.length) {
                if (zipFile != null) {
                    zipFile.close();
                }
                noMoreData = true;
            }
        }
        return roboData;
    }

    public boolean noMoreData() {
        return noMoreData;
    }

    /**
     * Each entry is read fully into memory and keyed by the part of its name after the first '/',
     * so "1700/jtop" becomes "jtop". An entry that fails to read is left out of the map instead of
     * failing the sample.
     */
    private WebOSDataMap loadMap(Data data) {
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        for (ZipEntry entry : data.entries) {
            String name = entry.getName();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Utility.copy(zipFile.getInputStream(entry), baos, true);
                map.put(name.substring(name.indexOf('/') + 1), baos.toByteArray());
            } catch (IOException e) {
                continue;
            }
        }
        return new WebOSDataMap(data.time, map);
    }

    private void loadData() throws IOException, ZipException {
        if (zipFile != null) {
            zipFile.close();
        }
        // The post-increment leaves currentFileIdx equal to zipFiles.length once the last zip is
        // open, which is the test getNextData uses to detect the end.
        zipFile = new ZipFile(zipFiles[currentFileIdx++]);
        dataSet = createData(zipFile);
    }

    /**
     * Keeps files ending in CSI_ZIP and orders them by the integer before that suffix. So
     * "10.csi.zip" comes after "9.csi.zip", not before it as plain name order would put it. A
     * prefix that isn't an integer throws NumberFormatException.
     */
    private static File[] getDataFiles(File rootDir) {
        File[] files = rootDir.listFiles(new FileFilter() {
            @Override public boolean accept(File file) {
                if (file.isFile() && file.getName().endsWith(DataDirectoryController.CSI_ZIP)) {
                    return true;
                }
                return false;
            }
        });
        Map<Integer, File> map = new TreeMap<Integer, File>();
        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            String name = file.getName();
            map.put(Integer.parseInt(name.substring(0, name.lastIndexOf(DataDirectoryController.CSI_ZIP))), file);
        }
        return map.values().toArray(new File[0]);
    }

    /**
     * Groups entries by the number before the first '/' in their name, and the Long-keyed TreeMap
     * orders samples numerically. Every entry name must contain '/', or substring throws.
     */
    private Data[] createData(ZipFile zipFile) throws ZipException, IOException {
        Map<Long, List<ZipEntry>> data = new TreeMap<Long, List<ZipEntry>>();
        for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            Long time = new Long(name.substring(0, name.indexOf('/')));
            List<ZipEntry> set = data.get(time);
            if (set == null) {
                set = new ArrayList<ZipEntry>();
                data.put(time, set);
            }
            set.add(entry);
        }
        List<Data> list = new ArrayList<Data>();
        for (Map.Entry<Long, List<ZipEntry>> dataEntry : data.entrySet()) {
            list.add(new Data(dataEntry.getKey(), dataEntry.getValue()));
        }
        return list.toArray(new Data[0]);
    }

    private static class Data {
        Data(long time, List<ZipEntry> entries) {
            this.time = time;
            this.entries = entries;
        }
        private long time;
        private List<ZipEntry> entries;
    }

    private final File[] zipFiles;
    private int currentFileIdx;
    private ZipFile zipFile;
    private Data[] dataSet;
    private int currentDataIdx;
    private boolean noMoreData;
}
