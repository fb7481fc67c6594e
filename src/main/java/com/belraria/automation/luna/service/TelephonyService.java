/*
 * Sends telephony service requests over a novacom connection: it reads the platform type and
 * switches the radio power on or off. Failures in the power call are reported as IOException.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TelephonyService {
    private static final String POWER_SET="powerSet";

    private static final String PALM_BASE_URI="palm://com.belraria.telephony/";

    private static final String  PLATFORM="platformQuery";

    public static String platform(INovacomDevice novacom) throws IOException, NovacomException, JSONException {        
        JSONObject result=NovacomUtility.lunaSend(novacom , PALM_BASE_URI+ PLATFORM, 
                                                   new JSONObject());
        // Throws JSONException if the response lacks "extended" or its "platformType".
        return result.getJSONObject("extended").getString("platformType");
    }

    public static void powerOn(INovacomDevice novacom) throws IOException, NovacomException {
        setPower(novacom, true);
    }

    public static void powerOff(INovacomDevice novacom) throws IOException, NovacomException {
        setPower(novacom, false);
    }

    private static void setPower(INovacomDevice novacom,boolean on) throws IOException, NovacomException{
        JSONObject param=JSONUtility.createJSONObject("state", on?"on":"off");
        JSONObject result=NovacomUtility.lunaSend(novacom , PALM_BASE_URI+ POWER_SET, 
                                                   param);
        try {
            // A false returnValue throws IOException; a missing or non-boolean returnValue raises
            // JSONException, which is rethrown as IOException carrying its trace.
            if(!result.getBoolean("returnValue"))
                throw new IOException(POWER_SET+" failed");
        } catch (JSONException exc) {
            throw new IOException(StringUtility.trace(exc));
        }
        
    }
}
