/*
 * Launches a resource monitor for a device and a set of application ids. Arguments are parsed
 * first: -d or -device gives the uid, -h or -help shows usage, and anything else is an app id.
 * Then a temporary directory is prepared and the device is connected. A NovacomDataRelay with an
 * interval of 2 feeds a WebOSResourceMonitor. The monitor's shutdown control deletes the directory
 * when it was created here, and any failure shows a message dialog and exits with status 1.
 */
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.webosinfo.IPlayerShutdownControl;
import com.belraria.automation.webosinfo.NovacomDataRelay;
import com.belraria.automation.worm.WebOSResourceMonitor;
import com.belraria.novacom.INovacomDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The main to launch Web OS worm
 */
public abstract class worm {
    public static void main(String[] args) {
        
        String device = null;
        String dir = null;
        ArrayList<String> apps = new ArrayList<String>();

        int i = 0;
        while (i < args.length) {
            String arg = args[i];
            if ("-d".equalsIgnoreCase(arg) || "-device".equalsIgnoreCase(arg)) {
                ++i;
                if (i < args.length)
                    device = args[i];
                else
                    usage(null);
            } else if ("-h".equalsIgnoreCase(arg) || "-help".equalsIgnoreCase(arg))
                usage(null);
            else
                apps.add(arg);
            ++i;
        }
        try {
            final File tmpDir = createTmpDir(dir);
            // Only a directory created by createTmpDir is marked for deletion; a directory
            // supplied by name is kept on shutdown.
            final File dirToDelete = dir == null ? tmpDir : null;
            INovacomDevice novacom = NovacomUtility.connect(device);
            NovacomDataRelay novacomDataRelay = new NovacomDataRelay(novacom, tmpDir);
            novacomDataRelay.setInterval(2);
            WebOSResourceMonitor monitor = new WebOSResourceMonitor(novacomDataRelay);
            monitor.setShutdownControl(new IPlayerShutdownControl() {

                public void shutdown() {
                    if (dirToDelete != null)
                        try {
                            Utility.recursiveDelete(dirToDelete);
                        } catch (IOException ignore) {
        }
                }

                // Stopping the monitor cleans up the same way as shutting it down.
                public void stop() {
                    shutdown();
                }
            });
            monitor.show(StringUtility.toArray(apps));
        } catch (Throwable e) {
            new MessageDialog(null, e.getMessage(), true);
            System.exit(1);
        }
    }

    /**
     * With no directory, a new temporary directory prefixed robo-perf- is created. A given path
     * that already exists must be a directory and is emptied by deleting and recreating it. A file
     * at that path throws IOException.
     */
    private static File createTmpDir(String dir) throws IOException {
        File tmpDir;
        if (dir == null)
            tmpDir = Utility.createTempDir("robo-perf-", ".tmp");
        else {
            tmpDir = new File(dir);
            if (tmpDir.exists()) {
                if (!tmpDir.isDirectory())
                    throw new IOException(Utility.getCanonicalPath(tmpDir) + " is a file");
                Utility.recursiveDelete(tmpDir);
                tmpDir.mkdirs();
            }
            Utility.mkdirs(tmpDir);
        }
        return tmpDir;
    }

    private static void usage(String msg) {
        if (msg != null)
            System.err.println(msg);
        System.err.println("Usage: [ -d uid ] [ -h ] app_id_1 app_id_2 ...");
        System.err.println("\t-h -- show this message");
        System.err.println("\t-d uid -- uid of device to be monitored");
        System.err.println("\tapp_id -- ID of application to be monitored");
        System.exit(1);
    }
}
