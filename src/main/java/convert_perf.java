/*
 * Takes three arguments: a tar file, a file listing applications, and an output directory. The tar
 * is unpacked with /bin/tar into a fresh temporary directory. Its var/log/framework_perf.data is
 * copied into the output directory, and FrameworkPerfData2CSV then writes the CSV files there
 * using the application list. The finally block removes the temporary directory and exits with 0
 * on success or 1 on any throwable.
 */
import com.belraria.automation.luna.performance.FrameworkPerfData2CSV;
import com.belraria.automation.utils.ProcessRunner;
import com.belraria.automation.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extracts framework_perf.data from a device log tar file and converts it to CSV files
 */
public class convert_perf {
    private static final String TAR = "/bin/tar";

    
    public static void main(String[] args) {
        File file = new File(args[0]);
        System.out.println("Tar file is " + Utility.getAbsolutePath(file));
        File tmpDir = null;
        int exitCode = 0;
        try {
            File listFile = new File(args[1]);
            String[] appList = Utility.readAll(listFile);
            tmpDir = Utility.createTempDir("perf-", ".tmp");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // tar runs with tmpDir as its working directory, so the archive paths land under it;
            // stdout and stderr share one buffer, which is printed afterwards.
            new ProcessRunner(TAR + " -xf " + Utility.getAbsolutePath(file), tmpDir, os, os).exec();
            System.out.println(new String(os.toByteArray()));
            File perfFile = new File(tmpDir, "var/log/framework_perf.data");
            File directory = new File(args[2]);
            try {
                // The output directory is wiped first so no older CSV files remain; a failed
                // delete is ignored and mkdirs follows.
                Utility.recursiveDelete(directory);
            } catch (IOException e) {
                // Just ignore
            }
            Utility.mkdirs(directory);
            Utility.copy(new FileInputStream(perfFile), new FileOutputStream(new File(directory, "framework_perf.data")), true);
            new FrameworkPerfData2CSV(perfFile, appList).convert(directory);
        } catch (Throwable exc) {
            exc.printStackTrace();
            exitCode = 1;
        } finally {
            try {
                Utility.recursiveDelete(tmpDir);
            } catch (IOException ignore) {
            }
            System.exit(exitCode);
        }
    }

}
