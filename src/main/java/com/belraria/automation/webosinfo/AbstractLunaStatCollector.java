/*
 * Sends a subscribe request to a service's getStats method on a device and returns the JSON reply,
 * turning JSON errors into IOException.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractLunaStatCollector {

    private final String uri;
    private static final String GET_STATS = "/getStats";

    /**
     * uri is the service base, and "/getStats" is appended to it here.
     */
    protected AbstractLunaStatCollector(String uri) {
        this.uri = uri + GET_STATS;
    }

    protected JSONObject get(INovacomDevice novacom) throws IOException, NovacomException {
        try {
            return NovacomUtility.lunaSend(novacom, uri, getParam());
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Built on first use and then shared by every collector; it holds only subscribe set to true.
     */
    private static JSONObject PARAM;

    private static JSONObject getParam() throws JSONException {
        if (PARAM == null) {
            PARAM = new JSONObject();
            PARAM.put("subscribe", true);
        }
        return PARAM;
    }

}
