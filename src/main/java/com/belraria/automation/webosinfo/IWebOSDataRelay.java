/*
 * Source of IWebOSData samples, passed to registered listeners through update, with start and stop
 * controls.
 */
package com.belraria.automation.webosinfo;

import java.io.File;

public interface IWebOSDataRelay {

    File getDataDirectory();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void start();

    void stop();

    static interface Listener {
        void update(IWebOSData data);
    }

}
