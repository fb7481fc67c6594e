/*
 * Fetches a device's log archive or clears its logs. Options are parsed into static fields before
 * the device is connected. With -c the logs are cleared and nothing is downloaded. Otherwise the
 * archive is written to a .tar.gz file named by the user or, when no name is given, to a generated
 * name in the user's home directory.
 */
import com.belraria.automation.luna.service.LunaLogManager;
import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.File;
import java.io.IOException;

public class nova_logs {

    private static final String TAR_GZ = ".tar.gz";
    private static String uid = null;
    private static boolean clearLogs = false;
    private static String logName = null;
    
    public static void main(String[] args) {
        int exitCode = 0;
        try {
            parseOptions(args);
            INovacomDevice novacom = NovacomUtility.connect(uid);
            if (clearLogs)
                LunaLogManager.clearLogs(novacom);
            else
                getLogs(args, novacom);
        } catch (Throwable exc) {
            exc.printStackTrace();
            exitCode = 1;
        } finally {
            // The status is 1 when connecting or fetching fails.
            System.exit(exitCode);
        }
    }

    /**
     * -d takes the next argument as the device uid, and a trailing -d is ignored. -c sets clear
     * mode. Any other argument becomes the log name, with a later one replacing an earlier one.
     * Options match regardless of case.
     */
    private static void parseOptions(String[] args) {
        
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("-d".equalsIgnoreCase(arg)) {
                if (i + 1 < args.length)
                    uid = args[++i];
        } else if ("-c".equalsIgnoreCase(arg))
                clearLogs = true;
            else
                logName = arg;
        }
    }

    private static void getLogs(String[] args,
                                INovacomDevice novacom) throws IOException,
                                                                            NovacomException {
        File file = StringUtility.nullOrEmpty(logName) ? getFile(novacom) :
                    checkExtension(logName);
        LunaLogManager.getLogs(novacom, file);
        System.out.println("logs saved is in " + Utility.getAbsolutePath(file));
    }

    private static File checkExtension(String name) throws IOException {
        // Appends .tar.gz only when it is missing, so "logs" becomes "logs.tar.gz" while
        // "logs.tar.gz" stays unchanged.
        if (!name.endsWith(TAR_GZ))
            name += TAR_GZ;
        File file = new File(name);
        // Any existing file of that name is removed and its parent directory is created before the
        // download writes to it.
        file.delete();
        Utility.mkdirs(file.getAbsoluteFile().getParentFile());
        return file;
    }

    private static File getFile(INovacomDevice novacom) throws NovacomException, IOException {
        String buildNumber = NovacomUtility.getBuildNumber(novacom);
        String device = LunaSystemService.getDeviceBoard(novacom).toUpperCase();
        // Builds the name as date_time_(build)_(BOARD)_var_log.tar.gz, with the board name
        // upper-cased; Utility supplies the date and time formats.
        StringBuffer buffer = new StringBuffer();
        Utility.getDateString(buffer);
        buffer.append('_');
        Utility.getTimeString(buffer);
        buffer.append("_(").append(buildNumber).append(')');
        buffer.append("_(").append(device).append(')');
        buffer.append('_').append("var_log").append(TAR_GZ);
        String userHome = System.getProperty("user.home");
        return new File(userHome, buffer.toString());
    }
}
