package com.belraria.nova.robodevice.utils;

import com.belraria.nova.robodevice.common.DeviceSessionInfo;
import com.belraria.nova.robodevice.common.HostInfo;
import com.belraria.nova.robodevice.common.RoboCommand;
import com.belraria.nova.robodevice.common.RoboDeviceConstants;
import com.belraria.nova.robodevice.common.RoboDeviceServerCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public abstract class HttpClientUtility {
    public static String executeMethod(HttpClient httpClient, HttpMethod method)
            throws IOException {
        try {
            // Any status other than 200 raises an IOException. A 200 without the RoboCookie header
            // does too, with the response body in the message.
            int status = httpClient.executeMethod(method);
            if (status != HttpStatus.SC_OK)
                throw new IOException("SERVER ERROR");
            if (method.getResponseHeader("RoboCookie") == null)
                throw new IOException("RoboCookie"
                        + " missing in the header.\n"
                        + method.getResponseBodyAsString());
            return method.getResponseHeader("RoboCookie").getValue();

        } catch (HttpException e) {
            // HttpException is rewrapped so callers only handle IOException.
            throw new IOException(e.toString());
        }
    }

    public static HttpMethod getRoboDeviceMethod(HostInfo hostInfo,
            DeviceSessionInfo sessionInfo, RoboDeviceServerCommand cmd) {
        return getRoboDeviceMethod(hostInfo, sessionInfo, cmd, null);
    }

    public static HttpMethod getRoboDeviceMethod(HostInfo hostInfo,
            DeviceSessionInfo sessionInfo, RoboDeviceServerCommand cmd,
            String param) {
        // NB: Add RoboDeviceUID (must)
        HttpMethod method = getMethod(hostInfo, cmd.toString());
        // Pairs go in the order UID then RoboCookie, and each is left out when its session field
        // is null. RoboParam follows when param is non-null.
        List<NameValuePair> values = addCookie(addDeviceUID(null, sessionInfo.hostDeviceUID), sessionInfo.sessionID);
        if (param != null)
            values.add(new NameValuePair("RoboParam", param));
        setQueryString(method, values);
        return method;
    }

    public static PostMethod getMethod(HostInfo hostInfo,
            String cmdStr) {
        PostMethod method = new PostMethod("http://"
                                + hostInfo.host.getHostName() + ":" + hostInfo.port + "/" + cmdStr);
        HttpMethodParams httpMethodParams = new HttpMethodParams();
        // UTF-8 for both header elements and content
        httpMethodParams.setHttpElementCharset("UTF-8");
        httpMethodParams.setContentCharset("UTF-8");
        method.setParams(httpMethodParams);
        return method;
    }

    public static List<NameValuePair> addDeviceUID(List<NameValuePair> list, String uid) 
    {
        if (list == null)
            list = new ArrayList<NameValuePair>();
        if (uid != null)
            list.add(new NameValuePair("UID", uid));
        return list;
    }
    
    public static List<NameValuePair> addCookie(List<NameValuePair> list, String token) 
    {
        if (list == null)
            list = new ArrayList<NameValuePair>();
        if (token != null)
            list.add(new NameValuePair("RoboCookie", token));
        return list;
    }

    public static void setQueryString(HttpMethod method,
            List<NameValuePair> values) {
        // Replaces any query string already on the method with the given pairs, in list order.
        method.setQueryString(values.toArray(new NameValuePair[0]));
    }

    public static List<NameValuePair> addCommand(List<NameValuePair> list, 
            DeviceSessionInfo sessionInfo, RoboCommand cmd, String params) 
    {
        // Appends in order UID, RoboCookie, the command (keyed by the string form of
        // RoboDeviceServerCommand.RoboCommand) and RoboParam, skipping each one whose value is
        // null.
        list = addDeviceUID(list, sessionInfo.hostDeviceUID);
        list = addCookie(list, sessionInfo.sessionID);
        if (cmd != null)
            list
                    .add(new NameValuePair(
                            RoboDeviceServerCommand.RoboCommand.toString(), cmd
                                    .toString()));
        if (params != null)
            list.add(new NameValuePair("RoboParam", params));
        return list;
    }

    public static PostMethod getRoboCommandMethod(HostInfo hostInfo,
            DeviceSessionInfo sessionInfo, RoboCommand cmd, String params) {
        // The endpoint path is the same string as the command key, so the specific command travels
        // only as a query parameter.
        PostMethod method = getMethod(hostInfo,
                RoboDeviceServerCommand.RoboCommand.toString());

        List<NameValuePair> values = addCommand(null, sessionInfo, cmd,
                params);
        setQueryString(method, values);
        return method;
    }

    public static HttpClient getHttpClient() {
        return getHttpClient(RoboDeviceConstants.REQUEST_TIMEOUT);
    }

    public static HttpClient getHttpClient(int timeoutInSeconds) {
        // Seconds become a socket read timeout in milliseconds, so 30 gives 30000. Zero or a
        // negative value falls back to HttpClient's own defaults.
        if (timeoutInSeconds > 0) {
            HttpClientParams params = new HttpClientParams();
            params.setSoTimeout(timeoutInSeconds * 1000);
            return new HttpClient(params);
        }
        return new HttpClient();
    }
}
