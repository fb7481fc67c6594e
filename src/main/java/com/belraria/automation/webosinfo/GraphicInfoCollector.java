/*
 * Static helpers that drive a frame-rate log on a device over Novacom. reset sends a "reset"
 * request to the luna URI and deletes the log file. collect sends "dump", waits 50 ms, then copies
 * the log back and deletes it from the device.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

import org.json.JSONObject;

public abstract class GraphicInfoCollector
{
    public static void reset(INovacomDevice novacom) throws IOException, NovacomException
    {
        JSONObject param = new JSONObject();
        JSONUtility.put(param, "reset", 0);
        NovacomUtility.lunaSend(novacom, URI, param);
        NovacomUtility.run(novacom, "/bin/rm", RM_ARGS);
    }

    /**
     * Any failure, in the dump request or the fetch, is caught. The fetch alone is retried once
     * after another 50 ms, and null is returned if that also fails.
     */
    public static byte[] collect(INovacomDevice novacom) throws IOException, NovacomException
    {
        byte[] bytes = null;
        try {
            JSONObject param = new JSONObject();
            JSONUtility.put(param, "dump", 0);
            NovacomUtility.lunaSend(novacom, URI, param);
            Utility.sleep(50);
            bytes = getFile(novacom);
        } catch (Exception e) {
            Utility.sleep(50);
            try {
                bytes = getFile(novacom);
            } catch (Exception ex) {
            }
        }
        return bytes;
    }

    /**
     * The rm runs only after the read succeeds; if reading throws, the file stays on the device.
     */
    private static byte[] getFile(INovacomDevice novacom) throws NovacomException, IOException
    {
        byte[] bytes = NovacomUtility.getFile(novacom, FILE_LOCATION);
        NovacomUtility.run(novacom, "/bin/rm", RM_ARGS);
        return bytes;
    }

    private static final String URI = "palm://com.belraria.systemmanager/piranhaFpsLogging";
    private static final String FILE_LOCATION = "/var/log/piranha-fps.log";
    private static final String[] RM_ARGS = new String[] { FILE_LOCATION };
}
