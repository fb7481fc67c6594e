/*
 * Wraps the device's application-manager service for launching, listing and closing apps on a
 * device reached through the given novacom connection. getRunningApps is the core: it asks the
 * service which apps are running and groups their process ids under each app id. closeApp and
 * closeAllAppInstances both build on that map and then send one close request per process id.
 * listApps reuses the same shared PARAMS request body as getRunningApps.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApplicationManagerService
{
    public static final String LUNA_COM_PALM_APPLICATION_MANAGER=
                                   "luna://com.belraria.applicationManager";

    private static final String RUNNING="running";

    private static final String PROCESS_ID_LOWER_CASE="processid";

    private static final String PROCESS_ID_CAMEL_CASE="processId";

    private static final String ID="id";

    private static final String CLOSE="close";

    private static final String OPEN="open";

    private static final String APPS="apps";

    private static final String LIST_APPS="listApps";

    /**
     * One request body shared by the running and listApps calls; because it is static and
     * package-visible, any change to it affects every later call.
     */
    static final JSONObject PARAMS=new JSONObject();

    static {
        try {
            PARAMS.put("includeSystemApps", false);
        } catch (JSONException e) {
            // If the put fails, the error is only logged and PARAMS stays an empty object.
            Utility.log(e);
        }
    }
    
    public static JSONObject launchApp(INovacomDevice novacom,String id) throws IOException,NovacomException
    {
    	JSONObject param = JSONUtility.createJSONObject(ID, id);
		JSONObject res = NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_APPLICATION_MANAGER, OPEN,param);
    	// Success is judged from the whole response text: any occurrence of "true", in any case,
    	// counts as success; otherwise the raw response is thrown as the message.
    	if(res.toString().toLowerCase().indexOf("true")<0)
    	{
    		throw new IOException(res.toString());
    	}
        return res;
    }

    public static void closeApp(INovacomDevice novacom,String name) throws IOException, JSONException, NovacomException
    {
        // Queries the device afresh on each call, so the ids reflect the moment of closing.
        Map<String,List<String>> runningApps=getRunningApps(novacom);
        List<String> processIds=runningApps.get(name);
        if(processIds==null||processIds.size()==0)
        {
            throw new IOException(name+" is not running");
        }
        // Closes only the first id in the sorted list from getRunningApps; other instances of the
        // same app stay open.
        ApplicationManagerService.close(novacom,processIds.get(0));
    }
    
    private static void close(INovacomDevice novacom,String processId) throws JSONException, IOException, NovacomException
    {
        JSONObject param=new JSONObject();
        // The id is sent under both key spellings, the same two spellings that getRunningApps
        // accepts when reading responses.
        param.put(PROCESS_ID_LOWER_CASE,processId);
        param.put(PROCESS_ID_CAMEL_CASE,processId);
        param.put("params",new JSONArray());
        NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_APPLICATION_MANAGER, CLOSE, param);
    }

    public static Map<String,List<String>> getRunningApps(INovacomDevice novacom) throws IOException, JSONException, NovacomException
    {
        JSONObject jObj=NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_APPLICATION_MANAGER, RUNNING,PARAMS);
        JSONArray array=jObj.getJSONArray(RUNNING);
        Map<String,List<String>> appMap=new HashMap<String,List<String>>();
        JSONObject obj;
        String pid;
        String name;
        List<String> set;
        for(int i=0;i<array.length();i++)
        {
            obj=array.getJSONObject(i);
            // The lowercase key wins when present; if neither key exists, org.json's getString
            // throws JSONException.
            pid=obj.has(PROCESS_ID_LOWER_CASE)?obj.getString(PROCESS_ID_LOWER_CASE):obj.getString(PROCESS_ID_CAMEL_CASE);
            name=obj.getString(ID);
            set=appMap.get(name);
            if(set==null){
                set=new ArrayList<String>();
                appMap.put(name,set);    
            }
            set.add(pid);
        }
        // Replacing the value of a key that already exists is not a structural change to the
        // HashMap, so iterating over entrySet while calling put stays valid.
        for(Map.Entry<String, List<String>> entry:appMap.entrySet()){
            // Example: entries a/1012, a/998, b/1 first give {a:[1012,998], b:[1]}; each list is
            // then rebuilt in the order sortStringsAsIntegers leaves it.
            String[] ids=StringUtility.toArray(entry.getValue());
            StringUtility.sortStringsAsIntegers(ids,false);
            appMap.put(entry.getKey(), new ArrayList<String>(Arrays.asList(ids)));
        }
        return appMap;
    }
    
    public static List<String> listApps(INovacomDevice novacom) throws IOException, JSONException, NovacomException
    {
        JSONObject result=NovacomUtility.lunaSend(novacom, LUNA_COM_PALM_APPLICATION_MANAGER, LIST_APPS, PARAMS);
        return parseApps(result,APPS);
    }

    private static List<String> parseApps(JSONObject jObj,String key) throws IOException, JSONException
    {
        List<String> list=new ArrayList<String>();
        // Throws JSONException if the response lacks the key or an entry lacks an id.
        JSONArray apps=jObj.getJSONArray(key);
        for(int i=0;i<apps.length();i++) 
        {
               list.add(apps.getJSONObject(i).getString(ID));
        }
        return list;
    }

    public static void closeAllAppInstances(INovacomDevice novacom,String name) throws IOException, JSONException, NovacomException
    {
        Map<String,List<String>> runningApps=getRunningApps(novacom);
        List<String> processIds=runningApps.get(name);
        if(processIds==null||processIds.size()==0)
        {
            throw new IOException(name+" is not running");
        }
        // Sends one close per process id in sorted order and stops at the first call that throws.
        for ( String processId : processIds ){
            close(novacom,processId);
        }
    }
}
