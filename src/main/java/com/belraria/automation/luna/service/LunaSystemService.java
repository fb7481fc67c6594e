/*
 * Reads and changes device system settings through luna service calls, files and shell commands
 * over a novacom connection. The getters read build info, token files, the modem model, the
 * carrier and the board type. Most of them log JSON errors and return an empty or default value
 * instead of failing. The setters cover volume, system time, display properties and logger level.
 * Each method is an independent call; no state is shared between them.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.common.Build;
import com.belraria.automation.common.DeviceType;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LunaSystemService 
{
    private static final String ON_WHEN_CONNECTED="onWhenConnected";

    private static final String BUILDNUMBER="BUILDNUMBER";

    private static final String BUILDNAME="BUILDNAME";

    public static final String TOKENS_DIR="/tmp/tokens/";    

    public static final String DEVICE_MODEL="DMMODEL";

    private static final String DEFAULT_PHONE_NUMBER="5555550100";

    private static final String EXTENDED="extended";

    private static final String NUMBER="number";

    private static final String SET_PROPERTY="setProperty";

    private static final String GET_PHONE_CONNECTION_SETTINGS="getPhoneConnectionSettings";

    private static final String LUNA_COM_PALM_DISPLAY_CONTROL="luna://com.belraria.display/control/";

    private static final String LUNA_COM_PALM_DATA_CARRIERNETWORKSETTINGS="luna://com.belraria.data.carriernetworksettings";

    private static final String LUNA_COM_PALM_PREFERENCES="luna://com.belraria.preferences";

    private static final String GET_SYSTEM_PROP="systemProperties/Get";

    private static final String OFFSET="offset";

    private static final String BASE_URI="luna://com.belraria.systemservice/";

    private static final String SET_TIME="time/setSystemTime";

    private static final String BUILD_INFO_LOCATION="/etc/palm-build-info";

    private static final String PHONE_NUMBER_URI="luna://com.belraria.telephony/";

    public static void mute(INovacomDevice novacom) throws IOException, NovacomException
    {
        JSONObject param=new JSONObject();
        try {
            param.put("volume", 0);
        } catch (JSONException exc) {
            throw new IOException(StringUtility.trace(exc));
        }
        // Uses the lunaSend overload that takes a single full URI, with volume 0.
        NovacomUtility.lunaSend(novacom, "palm://com.belraria.audio/media/setVolume", param);
    }

    public static  String getPhoneNumber(INovacomDevice novacom) throws IOException, NovacomException {
        JSONObject json=NovacomUtility.lunaSend(novacom, PHONE_NUMBER_URI+"phoneNumberQuery", new JSONObject());
        // Falls back to DEFAULT_PHONE_NUMBER when "extended" is missing or has no string "number".
        if (json.has(EXTENDED)) {
            try {
                return json.getJSONObject(EXTENDED).getString(NUMBER);
            } catch (JSONException e) {
                //ignore
            }
        }
        return DEFAULT_PHONE_NUMBER;
    }


    public static void setSystemTime(INovacomDevice novacom,long inSeconds) throws IOException, NovacomException 
    {
        try {
            JSONObject json=new JSONObject();
            // The offset is fixed and is sent together with the caller's UTC seconds.
            json.put(OFFSET,-480);//"offset": -480
            json.put("utc",inSeconds);
            JSONObject result=NovacomUtility.lunaSend(novacom, BASE_URI, SET_TIME,json);
            // Success is judged by any "true", in any case, appearing anywhere in the response
            // text.
            if(result.toString().toLowerCase().indexOf("true")<0)
                throw new IOException("setSystemTime failed");
        } catch (JSONException e) {
            throw new IOException("Can't find offset");
        }
    }

    public static String getPalmBuildInfo(INovacomDevice novacom) throws IOException, NovacomException 
    {
        // Decodes the file bytes with the platform default charset.
        return new String(NovacomUtility.getFile(novacom,BUILD_INFO_LOCATION));
    }

    public static Build getPalmBuild(INovacomDevice novacom) throws IOException, NovacomException
    {
        String buildName="";
        String buildNumber="";
        String[] lines=new String(NovacomUtility.getFile(novacom,BUILD_INFO_LOCATION)).split("\n");
        for(String line:lines){
           line=line.trim();
           // The key is the text before the first '=' and is not trimmed, so "BUILDNAME = x" will
           // not match; the value is trimmed. Example: "buildnumber=123" matches
           // case-insensitively and gives "123". A later line with the same key overrides an
           // earlier one, and a missing key leaves an empty string.
           int idx=line.indexOf('=');
           if(idx<0) continue;
           String key=line.substring(0,idx);
           if(BUILDNAME.equalsIgnoreCase(key)) {
               buildName=line.substring(idx+1).trim();
           }else if(BUILDNUMBER.equalsIgnoreCase(key)){
               buildNumber=line.substring(idx+1).trim();
           }
        }
        return new Build(buildName,buildNumber,DeviceType.convertDevice(novacom),StringUtility.EMPTY_STRING_ARRAY);
    }

    public static String getSerialNumber(INovacomDevice novacom) throws IOException, NovacomException 
    {
        return getTokens(novacom,"PalmSN");
    }

    public static String getDeviceModel(INovacomDevice novacom) throws IOException, NovacomException 
    {
        return getTokens(novacom,DEVICE_MODEL);
    }

    private static String getTokens(INovacomDevice novacom,String id) throws IOException, NovacomException
    {
        // Reads the token file named by id under /tmp/tokens/, for example /tmp/tokens/PalmSN for
        // the serial number.
        return new String(NovacomUtility.getFile(novacom,TOKENS_DIR+id));
    }

    public static void screenOnWhileConnected(INovacomDevice novacom,boolean onWhenConnected) throws IOException, NovacomException 
    {
        JSONObject param=new JSONObject();
        try {
            param.put(ON_WHEN_CONNECTED, onWhenConnected);
            // JSON errors are logged rather than thrown; IO and novacom failures from the call
            // still propagate.
            NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_DISPLAY_CONTROL, SET_PROPERTY, param);
        } catch (JSONException e) {
            Utility.log(e);
        }
    }

    public static  String getRadio(INovacomDevice novacom) throws IOException, NovacomException 
    {   
        String radio="";
        // Only the first output line is inspected.
        String[] lines=NovacomUtility.run(novacom, "/usr/bin/PmModemInfo", "-e").split("\n");
        if(lines.length!=0)
        {
            String[] line1=lines[0].split("=");
            // The line must split on '=' into exactly two parts with the key "$MODEM MODEL" in any
            // case. Example: "$MODEM MODEL=ABC" gives "ABC", untrimmed. A value that itself
            // contains '=' gives more than two parts, so the empty string is returned.
            if(line1.length==2&line1[0].equalsIgnoreCase("$MODEM MODEL")){
                radio=line1[1];               
            }
        }
        return radio;
    }

    public static  String getCarrier(INovacomDevice novacom) throws IOException, NovacomException {   
        String carrier="";
        JSONObject param=new JSONObject();
        try {
            JSONObject result=NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_DATA_CARRIERNETWORKSETTINGS,
                    GET_PHONE_CONNECTION_SETTINGS, param);
            // A missing qOperatorLongName field is logged and the empty string is returned.
            carrier=result.getString("qOperatorLongName");
        } catch (JSONException e) {
            Utility.log(e);
        }
        return carrier;
    }

    public static  String getDeviceBoard(INovacomDevice novacom) throws IOException, NovacomException {   
        String device="";
        JSONObject param=new JSONObject();
        try {
            param.put("key", "com.belraria.properties.boardType");
            JSONObject result=NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_PREFERENCES, GET_SYSTEM_PROP, param);
            // The response is read under the same key name that was requested.
            device = result.getString("com.belraria.properties.boardType");
        } catch (JSONException e) {
            Utility.log(e);
        }
        return device;
    }

    public static void  turnOnScreenLock(INovacomDevice novacom) throws IOException, NovacomException {   
        // Passes 1 as the timeout value sent by setScreenLock.
        setScreenLock(novacom,1);
    }
    
    private static void  setScreenLock(INovacomDevice novacom,int onOff) throws IOException, NovacomException {   
        JSONObject param=new JSONObject();
        try {
            param.put("timeout", onOff);
            NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_DISPLAY_CONTROL, SET_PROPERTY, param);
        } catch (JSONException e) {
            Utility.log(e);
        }
    }

    public static void turnOnTilDebug(INovacomDevice novacom) throws IOException, NovacomException 
    {
        // The whole setting is passed as a single argument string.
        NovacomUtility.run(novacom, "PmLogCtl", new String[]{"set TIL.* debug"});    
    }
}
