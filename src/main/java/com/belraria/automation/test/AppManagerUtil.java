/*
 * Manages applications on a device by running luna-send calls through LunaSendCommand and turning
 * their responses into results or an AppManagerException. Each public method builds a request
 * object and supplies an anonymous handler that stores data into a one-element array and returns a
 * status. It then runs the command with a timeout and turns any non-success status into an
 * exception carrying the handler's message. launchApp, inspectApp, closeApp and removeApp first
 * check the id with listApps; inspectApp and closeApp then look up the process with
 * listRunningApps and return quietly when the app is not running. installApp and removeApp
 * subscribe, then follow status messages matched by ticket until one reports success or failure.
 */
package com.belraria.automation.test;

import com.belraria.automation.test.LunaSendCommand.LunaSendResponseHandler;
import com.belraria.novacom.INovacomDevice;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManagerUtil {
    /**
     * Timeouts are in seconds and are passed to LunaSendCommand.run: 120 for listing, installing
     * and removing, and 30 for the single-response calls.
     */
    private static final int LIST_TIMEOUT    = 120;
    private static final int OPEN_TIMEOUT    = 30;
    private static final int CLOSE_TIMEOUT   = 30;
    private static final int INSPECT_TIMEOUT = 30;
    private static final int INSTALL_TIMEOUT = 120;
    private static final int REMOVE_TIMEOUT  = 120;
    

 	public AppManagerUtil() {
	}

	/**
	 * Gives callers one checked type for handler failure messages, JSON errors and a wrapped
	 * LunaSendException.
	 */
	public static class AppManagerException extends Exception {
	    	private static final long serialVersionUID = 4885110223478026312L;

	    public AppManagerException(String message) {
	        super(message);
	    }
	    
	    public AppManagerException(Throwable t) { 
	        super(t);
	    }

	}
	

	public static JSONArray listApps(INovacomDevice device) throws AppManagerException {
	    // The one-element array lets the anonymous handler pass the parsed list back to this
	    // method.
	    final JSONArray[] responseArray = new JSONArray[1];
	    
	    LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            // The first JSON response finishes the call, because returning success stops the read
            // loop. If the response lacks an "apps" array, the JSONException goes to the default
            // gotJSONException, which fails with the parser's message. Any non-JSON output line
            // fails through the default gotText, with that line as the message.
            public int gotJSON(JSONObject data) throws JSONException {
                responseArray[0] = data.getJSONArray("apps");
                setMessage("SUCCESS");
                return STATUS_SUCCESS;
            }
	    };
	    
	    LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
	            "com.belraria.applicationManager", "listApps", new JSONObject());
	    
	    int result;
	    try {
	        result = command.run(handler, LIST_TIMEOUT);
	    } catch (LunaSendCommand.LunaSendException e) {
	        throw new AppManagerException(e);
	    }
	    // A run that ends with no handler decision still reports STATUS_CONTINUE and so fails
	    // here; for example, exit code 0 with no response line. With no message set, the generic
	    // text is used.
	    if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
	        String reason = handler.getMessage();
	        if (reason != null) throw new AppManagerException(reason);
	        throw new AppManagerException("luna-send failed");
	    }
	     
	    return responseArray[0];
	}

	public static JSONArray listRunningApps(INovacomDevice device) throws AppManagerException {
        final JSONArray[] responseArray = new JSONArray[1];
	    
        LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                // Same single-response pattern as listApps, but it reads the "running" array.
                responseArray[0] = data.getJSONArray("running");
                setMessage("SUCCESS");
                return STATUS_SUCCESS;
            }
        };
        
        LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
                "com.belraria.applicationManager", "running", new JSONObject());
        
        int result;
        try {
            result = command.run(handler, LIST_TIMEOUT);
        } catch (LunaSendCommand.LunaSendException e) {
            throw new AppManagerException(e);
        }
        if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
            String reason = handler.getMessage();
            if (reason != null) throw new AppManagerException(reason);
            throw new AppManagerException("luna-send failed");
        }
         
        return responseArray[0];
	}
	
	public static String getRemoteProcessId(INovacomDevice device, String appId)
	        throws AppManagerException {
	    JSONArray running = listRunningApps(device);
	    
	    try {
	        // Linear scan of the running list: the first entry whose id equals appId supplies its
	        // "processid" value, and null means the app is not running. appId must be non-null,
	        // since equals is called on it.
	        for (int i = 0; i < running.length(); i++) {
	            JSONObject obj = (JSONObject) running.get(i);
	            String id = obj.getString("id");
	            if (appId.equals(id)) {
	                return obj.getString("processid");
	            }
	        }
	    } catch (JSONException e) {
	        throw new AppManagerException(e);
	    }
	    return null;
	}
	
	public static void launchApp(INovacomDevice device, String appId, JSONObject params)
	        throws AppManagerException {
	    // Costs a full listApps round trip, so an unknown id fails here with a not-found message
	    // before any launch request is sent.
	    JSONArray apps = listApps(device);
	    boolean foundApp = false;
        // make sure the app is valid
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject obj = (JSONObject) apps.get(i);
                String id = obj.getString("id");
                if (appId.equals(id)) {
                    foundApp = true;
                    break;
                }
            }
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        if (!foundApp) throw new AppManagerException("application " + appId + " not found");
	
        LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                // A missing returnValue key throws JSONException, which run routes to the default
                // gotJSONException, so the launch fails with the parser's message.
                boolean retVal = data.getBoolean(JSONUtility.RETURN_VALUE);
                if (!retVal) {
                    setMessage("returned false");
                    return STATUS_ERROR;
                }
                // fails with a JSONException if no process id was returned
                data.getString("processId");
                return STATUS_SUCCESS;
            }
        };
	    
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", appId);
            // Params are attached only when non-empty: launching "x" with null or {} sends
            // {"id":"x"}.
            if (params != null && params.length() > 0) {
                obj.put("params", params);
            }
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        
        LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
                "com.belraria.applicationManager", "launch", obj);
	     
        int result;
        try {
            result = command.run(handler, OPEN_TIMEOUT);
        } catch (LunaSendCommand.LunaSendException e) {
            throw new AppManagerException(e);
        }
        if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
            String reason = handler.getMessage();
            if (reason != null) throw new AppManagerException(reason);
            throw new AppManagerException("luna-send failed");
        }
	}
	
	public static void inspectApp(INovacomDevice device, String appId) throws AppManagerException {
        JSONArray apps = listApps(device);
        boolean foundApp = false;
        // make sure the app is valid
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject obj = (JSONObject) apps.get(i);
                String id = obj.getString("id");
                if (appId.equals(id)) {
                    foundApp = true;
                    break;
                }
            }
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        if (!foundApp) throw new AppManagerException("application " + appId + " not found");
        
        // An app that is listed but not running is not an error; the method returns without
        // sending inspect.
        String processId = getRemoteProcessId(device, appId);
        if (processId == null) return;
        
        // Every callback reports success, so the first output line of any kind, whether JSON, text
        // or malformed JSON, ends the read loop.
        LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                return STATUS_SUCCESS;
            }
            public int gotText(String line) {
                return STATUS_SUCCESS;
            }
            public int gotJSONException(String data, JSONException e) {
                return STATUS_SUCCESS;
            }
        };
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("processId", processId);
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        
        // Unlike the other calls, no luna-send options are passed here.
        LunaSendCommand command = new LunaSendCommand(device, new String[] { },
                "com.belraria.applicationManager", "inspect", obj);
        
        try {
            // The returned status is ignored: a timeout or a non-zero exit code raises nothing,
            // and only a LunaSendException does.
            command.run(handler, INSPECT_TIMEOUT);
        } catch (LunaSendCommand.LunaSendException e) {
            throw new AppManagerException(e);
        }
	}

	public static void closeApp(INovacomDevice device, String appId) throws AppManagerException {
        JSONArray apps = listApps(device);
        boolean foundApp = false;
        // make sure the app is valid
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject obj = (JSONObject) apps.get(i);
                String id = obj.getString("id");
                if (appId.equals(id)) {
                    foundApp = true;
                    break;
                }
            }
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        if (!foundApp) throw new AppManagerException("application " + appId + " not found");
        
        String processId = getRemoteProcessId(device, appId);
        // Closing an app that is not running does nothing, and removeApp relies on this before
        // removal.
        if (processId == null) return;
        
        LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                // A false returnValue fails with "returned false". A missing key fails through
                // gotJSONException.
                boolean retVal = data.getBoolean(JSONUtility.RETURN_VALUE);
                if (!retVal) {
                    setMessage("returned false");
                    return STATUS_ERROR;
                }
                return STATUS_SUCCESS;
            }
        };
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("processId", processId);
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        
        LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
                "com.belraria.applicationManager", "close", obj);
        
        int result;
        try {
            result = command.run(handler, CLOSE_TIMEOUT);
        } catch (LunaSendCommand.LunaSendException e) {
            throw new AppManagerException(e);
        }
        if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
            String reason = handler.getMessage();
            if (reason != null) throw new AppManagerException(reason);
            throw new AppManagerException("luna-send failed");
        }
	}

	public static void installApp(INovacomDevice device, String ipkFile)
			throws AppManagerException {
	    // State shared with the handler across callbacks: lineCount tells the first response apart
	    // from later ones, and ticket holds the value that later status messages must carry.
	    final int[] lineCount = new int[1];
	    final String[] ticket = new String[1];
	    
	    LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                // The first response must carry returnValue true, subscribed true and a ticket.
                // Any missing key throws JSONException and fails the install.
                if (lineCount[0] == 0) {
                    boolean retVal = data.getBoolean(JSONUtility.RETURN_VALUE);
                    if (!retVal) {
                        setMessage("returned false");
                        return STATUS_ERROR;
                    }
                    boolean sub = data.getBoolean("subscribed");
                    if (!sub) {
                        setMessage("subscribed false");
                        return STATUS_ERROR;
                    }
                    ticket[0] = data.getString("ticket");
                    lineCount[0]++;
                }
                else {
                    if (ticket[0] == null) {
                        setMessage("no ticket was received");
                        return STATUS_ERROR;
                    }
                    // Responses for other tickets are skipped. With ticket "7",
                    // {"ticket":"7","status":"FAILED_X"} fails with message "FAILED_X",
                    // {"ticket":"7","status":"SUCCESS"} succeeds, and any other status keeps
                    // waiting.
                    String statusTicket = data.getString("ticket");
                    if (ticket[0].equals(statusTicket)) {
                        String status = data.getString("status");
                        if (status.startsWith("FAILED_")) {
                            setMessage(status);
                            return STATUS_ERROR;
                        }
                        if (status.startsWith("SUCCESS")) {
                            setMessage(status);
                            return STATUS_SUCCESS;
                        }
                        lineCount[0]++;
                    }
                }
                // Until a final status arrives the command keeps reading, so INSTALL_TIMEOUT
                // limits how long an install may take.
                return STATUS_CONTINUE;
            }
	    };

	    JSONObject obj = new JSONObject();
	    try {
	        obj.put("target", ipkFile);
	        // subscribe is sent as true, and the first-response check above requires subscribed
	        // true in return.
	        obj.put("subscribe", true);
	    } catch (JSONException e) {
	        throw new AppManagerException(e);
	    }
	    
	    LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
	                "com.belraria.appinstaller", "installNoVerify", obj);

	    int result;
	    try {
	        result = command.run(handler, INSTALL_TIMEOUT);
	    } catch (LunaSendCommand.LunaSendException e) {
	        throw new AppManagerException(e);
	    }
	    if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
	        String reason = handler.getMessage();
	        if (reason != null) throw new AppManagerException(reason);
	        throw new AppManagerException("luna-send failed");
	    }
	}

	public static void removeApp(INovacomDevice device, String appId)
			throws AppManagerException, FileNotFoundException {
	    // An unknown id raises FileNotFoundException rather than AppManagerException, while
	    // failures inside listApps itself still surface as AppManagerException.
	    boolean foundApp = false;

	    try {
    	    JSONArray apps = listApps(device);

    	    // make sure the app is valid
	        for (int i = 0; i < apps.length(); i++) {
	            JSONObject obj = (JSONObject) apps.get(i);
	            String id = obj.getString("id");
	            if (appId.equals(id)) {
	                foundApp = true;
	                break;
	            }
	        }
	    }
	    catch (JSONException e) {
	        throw new AppManagerException(e);
	    }
        if (!foundApp) throw new FileNotFoundException("application " + appId + " not found");
        
        // If the device rejects the close, the exception propagates and the remove request is
        // never sent.
        closeApp(device, appId); // don't worry if it's not open
	
        final int[] lineCount = new int[1];
        final String[] ticket = new String[1];
        
        LunaSendResponseHandler handler = new LunaSendResponseHandler() {
            public int gotJSON(JSONObject data) throws JSONException {
                // Same ticket handling as installApp, except the first response is not checked for
                // subscribed.
                if (lineCount[0] == 0) {
                    boolean retVal = data.getBoolean(JSONUtility.RETURN_VALUE);
                    if (!retVal) {
                        setMessage("returned false");
                        return STATUS_ERROR;
                    }
                    ticket[0] = data.getString("ticket");
                    lineCount[0]++;
                }
                else {
                    if (ticket[0] == null) {
                        setMessage("no ticket was received");
                        return STATUS_ERROR;
                    }
                    String statusTicket = data.getString("ticket");
                    if (ticket[0].equals(statusTicket)) {
                        String status = data.getString("status");
                        if (status.startsWith("FAILED_")) {
                            setMessage(status);
                            return STATUS_ERROR;
                        }
                        if (status.startsWith("SUCCESS")) {
                            setMessage(status);
                            return STATUS_SUCCESS;
                        }
                        lineCount[0]++;
                    }
                }
                return STATUS_CONTINUE;
            }
        };

        JSONObject obj = new JSONObject();
        try {
            // The app id is sent under the key packageName.
            obj.put("packageName", appId);
            obj.put("subscribe", true);
        } catch (JSONException e) {
            throw new AppManagerException(e);
        }
        
        LunaSendCommand command = new LunaSendCommand(device, new String[] { "-i" },
                    "com.belraria.appinstaller", "remove", obj);

        int result;
        try {
            result = command.run(handler, REMOVE_TIMEOUT);
        } catch (LunaSendCommand.LunaSendException e) {
            throw new AppManagerException(e);
        }
        if (result != LunaSendResponseHandler.STATUS_SUCCESS) {
            String reason = handler.getMessage();
            if (reason != null) throw new AppManagerException(reason);
            throw new AppManagerException("luna-send failed");
        }
	}
}
