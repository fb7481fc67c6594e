// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
package com.belraria.novacom;

import java.io.File;

/**
 * An attached device: the machine name it reports and its UID, the name of its root folder.
 */
public class NovaDeviceInfo {
    private final String machineName;
    final File root;

    NovaDeviceInfo(String machineName, File root) {
        this.machineName = machineName;
        this.root = root;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getUIDString() {
        return root.getName();
    }
}
