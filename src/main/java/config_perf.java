/*
 * Prepares a connected device for performance runs. It parses a -restart flag and a -d device id,
 * then connects, keeps the screen on, skips first use, applies the performance configuration and
 * clears logs. With -restart it then stops and starts LunaSysMgr, which runs after the
 * configuration changes. A failure at any step is printed and gives exit status 1.
 */
import com.belraria.automation.luna.performance.PerfUtility;
import com.belraria.automation.luna.service.LunaLogManager;
import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

import org.json.JSONException;

public class config_perf {
    
    public static void main(String[] args) throws NovacomException, IOException, JSONException {
        String uid = null;
        boolean restart = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("-restart".equalsIgnoreCase(arg))
                restart = true;
            else if ("-d".equalsIgnoreCase(arg)) {
                // A trailing -d with no value leaves uid null, and that null is passed to connect
                // as is.
                ++i;
                if (i < args.length)
                    uid = args[i];
            }
        }
            
        int exitCode = 0;
        try {
            INovacomDevice novacom = NovacomUtility.connect(uid);
            LunaSystemService.screenOnWhileConnected(novacom, true);
            NovacomUtility.skipFirstUse(novacom);
            PerfUtility.changeAllPerfConfig(novacom);
            LunaLogManager.clearLogs(novacom);
            if (restart) {
                NovacomUtility.run(novacom, "/sbin/stop", "LunaSysMgr");
                NovacomUtility.run(novacom, "/sbin/start", "LunaSysMgr");
            }
        } catch (Throwable exc) {
            exc.printStackTrace();
            exitCode = 1;
        } finally {
            // A failed step is printed and ends the process with status 1.
            System.exit(exitCode);
        }
    }
}
