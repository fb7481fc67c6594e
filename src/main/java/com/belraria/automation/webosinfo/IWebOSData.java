/*
 * Gives one timestamped sample both as raw bytes looked up by file name and as parsed objects
 * whose getters declare IOException.
 */
package com.belraria.automation.webosinfo;

import java.io.IOException;

public interface IWebOSData {
    LoadAverage getLoadAverage() throws IOException;
    PS getPS() throws IOException;
    DF getDF() throws IOException;
    MemInfo getMemInfo() throws IOException;
    Memnotify getMemnotify() throws IOException;
    SwapInfo getSwapInfo() throws IOException;
    LunaStat getLunaStat() throws IOException;
    JTop getJTop() throws IOException;
    BrowserServerStat getBrowserServerStat() throws IOException;
    /**
     * DataDirectoryController writes no file for a name this returns null for.
     */
    byte[] get(String name);
    long getTimestamp();
    GraphicInfo getGraphicInfo() throws IOException;
}
