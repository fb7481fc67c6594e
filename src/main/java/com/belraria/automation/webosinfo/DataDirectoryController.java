/*
 * Stores each sample's named byte blobs on disk under a root, one directory per sample timestamp,
 * grouped into numbered bucket directories "1", "2" and so on. zipData later packs each bucket
 * into a zip beside it and deletes the bucket. writeData gets the sample directory from
 * getDataDirectory, which also decides when a new bucket starts, then writes one file per name.
 * zipData only revisits bucket numbers this instance created. Both public methods log failures
 * instead of throwing.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;
import com.belraria.nova.robodevice.common.RoboDeviceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataDirectoryController {
    public DataDirectoryController(File root) {
        this.root = root;
    }

    /**
     * A bucket starts when count is zero, and count then runs from 1 to 5000. The 5001st call
     * still uses the bucket and resets count to 0, so each bucket gets 5001 timestamp directories.
     * Equal timestamps share one directory.
     */
    private File getDataDirectory(long time) throws IOException {
        if (count == 0) {
            ++dirCounter;
            currentDirectory = new File(root, "" + dirCounter);
            try {
                Utility.mkdirs(currentDirectory);
            } catch (IOException e) {
                Utility.log(e);
            }
        }
        ++count;
        if (count > MAX_FILES_PER_DIRECTORY) {
            count = 0;
        }
        File dir = new File(currentDirectory, "" + time);
        Utility.mkdirs(dir);
        return dir;
    }

    public void writeData(IWebOSData data) {
        try {
            File dir = getDataDirectory(data.getTimestamp());
            for (String name : RoboDeviceConstants.PERF_FILE_NAMES) {
                write(data, dir, name);
            }
        } catch (IOException e) {
            Utility.log(e);
        }
    }

    public void zipData() {
        for (int i = 1; i <= dirCounter; ++i) {
            File dir = new File(root, "" + i);
            if (dir.exists() && dir.isDirectory()) {
                File zipFile = new File(root, i + CSI_ZIP);
                try {
                    // If zipping throws, the bucket stays on disk.
                    ZipUtility.zip(zipFile, dir);
                    Utility.recursiveDelete(dir);
                } catch (IOException e) {
                    Utility.log(e);
                }
            }
        }
    }

    /**
     * Names the sample has no bytes for get no file, and the stream is closed even if writing
     * fails.
     */
    private static void write(IWebOSData data, File dir, String name) {
        byte[] bytes = data.get(name);
        if (bytes != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(dir, name));
                fos.write(bytes);
            } catch (IOException e) {
                Utility.log(e);
            } finally {
                Utility.close(fos);
            }
        }
    }

    private int dirCounter = 0;
    private final File root;
    private File currentDirectory;
    private int count = 0;
    private static final int MAX_FILES_PER_DIRECTORY = 5000;
    public static final String CSI_ZIP = ".csi.zip";
}
