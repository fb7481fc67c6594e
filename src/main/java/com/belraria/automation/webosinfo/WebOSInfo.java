/*
 * Turns zip archives of captured device statistics into immutable snapshots. read groups the
 * archive's entries by the numeric directory that holds them, in ascending order, and createInfo
 * parses each group into one object per statistic, picked by the suffix of the entry name.
 * createInfoFromZip instead treats every entry of an archive as one snapshot stamped with the
 * current time. All fields are set once through the private constructor, and the public
 * constructor copies them from any IWebOSData. The Getter interfaces let callers pull named
 * numbers out of a snapshot.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class WebOSInfo implements IWebOSData {
    /**
     * Extracts one number from a snapshot; the number's name comes from IGetter.getName.
     */
    public interface Getter extends IGetter {
        public double getValue(WebOSInfo info) throws IOException;
    }
    /**
     * Like Getter, but yields several values per snapshot as MultiValues.Value items.
     */
    public interface MultiValuesGetter extends IGetter {
        List<MultiValues.Value> getValues(WebOSInfo info) throws IOException;
    }
    public static interface IGetter {
        public String getName();

    }
    /**
     * Holds either the numeric directory name (when built by read) or System.currentTimeMillis
     * (when built by createInfoFromZip); getTimestamp unboxes it.
     */
    private final Long timestamp;
    private final MemInfo memInfo;
    private final PS ps;
    private final SwapInfo swapInfo;
    private final LoadAverage loadAverage;
    private final JTop jtop;
    private final DF df;
    private final Memnotify memnotify;
    private final LunaStat lunaStat;
    private final GraphicInfo graphicInfo;

    private final BrowserServerStat browserServerStat;

    /**
     * Returns one snapshot per numeric directory, lowest key first, because the TreeMap iterates
     * in ascending order. Parsing happens inside the try, so every entry stream is read while the
     * archive is still open; the finally closes the archive even when parsing throws. An archive
     * with no matching entries gives an empty list.
     */
    public static List<WebOSInfo> read(File zipFile) throws ZipException, IOException {
        List<WebOSInfo> infos = new ArrayList<WebOSInfo>();
        ZipFile file = new ZipFile(zipFile);
        try {
            TreeMap<Long, Set<ZipEntry>> entries = getEntryMap(file);
            for (Map.Entry<Long, Set<ZipEntry>> e : entries.entrySet()) {
                Set<ZipEntry> value = e.getValue();
                WebOSInfo info = createInfo(e.getKey(), value, file);
                infos.add(info);
            }
        } finally {
            file.close();
        }
        return infos;
    }
    
    /**
     * Unlike read, every entry is passed on, including directory entries and files in
     * subdirectories, so an entry whose name ends in none of the known suffixes makes createInfo
     * throw.
     */
    public static WebOSInfo createInfoFromZip(File zipFile) throws ZipException, IOException {
        ZipFile file = new ZipFile(zipFile);
        try {
            Set<ZipEntry> set = new HashSet<ZipEntry>();
            for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                set.add(entry);
            }
            // do not care about timestamp coming from zipFile
            return createInfo(System.currentTimeMillis(), set, file);
        } finally {
            file.close();
        }
    }

    /**
     * Each entry is tested against the suffixes in order and parsed into the matching field; a
     * statistic with no entry stays null. If two entries share a suffix, the one met later in the
     * HashSet's unspecified order replaces the first. An IOException from one entry is logged and
     * leaves that field null while the rest continue, but a name with no known suffix throws a
     * RuntimeException and no snapshot is built.
     */
    private static WebOSInfo createInfo(long key, Set<ZipEntry> value, ZipFile file) {
        DF df = null;
        PS ps = null;
        LoadAverage loadAverage = null;
        MemInfo memInfo = null;
        JTop jtop = null;
        SwapInfo swapInfo = null;
        Memnotify memnotify = null;
        LunaStat lunaStat = null;
        BrowserServerStat browserServerStat = null;
        GraphicInfo graphicInfo = null;
        for (ZipEntry entry : value) {
            String name = entry.getName();
            try {
                if (name.endsWith("ps")) {
                    ps = new PS(file.getInputStream(entry));
                } else if (name.endsWith("meminfo")) {
                    memInfo = new MemInfo(file.getInputStream(entry));
                } else if (name.endsWith("loadavg")) {
                    loadAverage = new LoadAverage(file.getInputStream(entry));
                } else if (name.endsWith("jtop")) {
                    jtop = new JTop(file.getInputStream(entry));
                } else if (name.endsWith("df")) {
                    df = new DF(file.getInputStream(entry));
                } else if (name.endsWith("swap")) {
                    swapInfo = new SwapInfo(file.getInputStream(entry));
                } else if (name.endsWith("Memnotify")) {
                    memnotify = new Memnotify(file.getInputStream(entry));
                } else if (name.endsWith("LunaStats")) {
                    lunaStat = new LunaStat(file.getInputStream(entry));
                } else if (name.endsWith("BrowserServerStats")) {
                    browserServerStat= new BrowserServerStat(file.getInputStream(entry));
                } else if (name.endsWith("piranha-fps.log")) {
                    graphicInfo= new GraphicInfo(file.getInputStream(entry));
                } else {
                    throw new RuntimeException("Unknown entry: " + name); 
                }
            } catch (IOException e) {
                Utility.log(e);
            }
        }
        return new WebOSInfo(key, df, ps, memInfo, loadAverage, jtop, swapInfo, memnotify, lunaStat, browserServerStat, graphicInfo);
    }

    /**
     * Keys each accepted entry by the text before its last slash, parsed as a Long, so
     * "1300000000000/meminfo" goes into the set under 1300000000000. A name with no slash makes
     * substring(0, -1) throw. A non-numeric or nested prefix, such as "a/12/df", makes the Long
     * constructor throw NumberFormatException.
     */
    static TreeMap<Long, Set<ZipEntry>> getEntryMap(ZipFile file) {
        TreeMap<Long, Set<ZipEntry>> entryMap = new TreeMap<Long, Set<ZipEntry>>();

        for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();) {
            ZipEntry ze = e.nextElement();

            String name = ze.getName();
            if (isProcessInfoFile(name)) {
                Long key = new Long(name.substring(0, name.lastIndexOf('/')));
                Set<ZipEntry> set = entryMap.get(key);
                if (set == null) {
                    set = new HashSet<ZipEntry>();
                    entryMap.put(key, set);
                }
                set.add(ze);
            }
        }
        return entryMap;
    }

    /**
     * Suffix filter used only by read; unlike createInfo it does not accept jtop, so snapshots
     * built by read leave jtop null.
     */
    static boolean isProcessInfoFile(String name) {
        if (name.endsWith("df") || name.endsWith("ps") || name.endsWith("meminfo") || name.endsWith("loadavg") || name.endsWith("swap") || name.endsWith("Memnotify") || name.endsWith("LunaStats") || name.endsWith("BrowserServerStats") || name.endsWith("piranha-fps.log")) {
            return true;

        }
        return false;
    }

    /**
     * Copies the timestamp and all ten statistics from another IWebOSData.
     */
    public WebOSInfo(IWebOSData data) throws IOException {
        this(data.getTimestamp(), data.getDF(), data.getPS(), data.getMemInfo(), data.getLoadAverage(), data.getJTop(), data.getSwapInfo(), data.getMemnotify(), data.getLunaStat() , data.getBrowserServerStat(), data.getGraphicInfo());
    }

    private WebOSInfo(long timestamp, DF df, PS ps, MemInfo memInfo, LoadAverage loadAverage, JTop jtop, SwapInfo swapInfo, Memnotify memnotify, LunaStat lstat, BrowserServerStat bss, GraphicInfo gi) {
      this.timestamp = timestamp;
      this.df = df;
      this.swapInfo = swapInfo;
      this.ps = ps;
      this.memInfo = memInfo;
      this.loadAverage = loadAverage;
      this.jtop = jtop;
      this.memnotify = memnotify;
      this.lunaStat = lstat;
      this.browserServerStat = bss;
      this.graphicInfo = gi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Memnotify getMemnotify() {
        return memnotify;
    }

    public MemInfo getMemInfo() {
        return memInfo;
    }

    public PS getPS() {
        return ps;
    }

    public LoadAverage getLoadAverage() {
        return loadAverage;
    }

    public JTop getJtop() {
        return jtop;
    }

    public DF getDF() {
        return df;
    }

    public SwapInfo getSwapInfo() {
        return swapInfo;
    }

    public LunaStat getLunaStat() {
        return lunaStat;
    }

    public BrowserServerStat getBrowserServerStat() {
        return browserServerStat;
    }

    public GraphicInfo getGraphicInfo() {
        return graphicInfo;
    }

    public byte[] get(String name) {
        throw new UnsupportedOperationException();
    }

    public JTop getJTop() throws IOException {
        throw new UnsupportedOperationException();
    }

}
