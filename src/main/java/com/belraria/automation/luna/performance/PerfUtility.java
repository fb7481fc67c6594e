package com.belraria.automation.luna.performance;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PerfUtility {
	/**
	 * This method will change the config files for all applications
	 * @param novacom
	 * @throws NovacomException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public static void changeAllPerfConfig(final INovacomDevice novacom) throws NovacomException, IOException, JSONException {
		// Runs rootfs_open -w before any putFile, since the configs live under the system
		// application directory.
		NovacomUtility.run(novacom, "/usr/sbin/rootfs_open", "-w");
		final List<String> list = NovacomUtility.getSubmissionDirectories(novacom);
		// Submission directories come first. A failure in any directory stops the remaining ones.
		list.addAll(NovacomUtility.getDirectories(novacom, USR_PALM_APPLICATIONS));
		
		for( final String dir : list ) {
			changeConfig(novacom, dir);
		}
	}
	
	/**
	 * This method will change framework_config.json of the phone app to turn on performance tracking
	 * @param novacom
	 * @throws NovacomException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public static void changePhonePerfConfig(final INovacomDevice novacom) throws JSONException, IOException, NovacomException {
		changePerfConfig(novacom, COM_PALM_APP_PHONE);
	}
	
	public static void changePerfConfig(final INovacomDevice novacom, final String appId) throws JSONException, IOException, NovacomException {
		// appId is appended directly, relying on USR_PALM_APPLICATIONS ending in "/".
		changeConfig(novacom, USR_PALM_APPLICATIONS + appId);
	}

	/**
	 * Change the config file found in the specified directory
	 * @param novacom
	 * @param dir
	 * @throws JSONException
	 * @throws IOException
	 * @throws NovacomException
	 */
	private static void changeConfig(final INovacomDevice novacom, final String dir) throws JSONException, IOException, NovacomException {
		// Read, modify, write back. Other keys in the file are kept, and the two perf keys are
		// overwritten.
		String file = getConfigFilePath(dir);
		JSONObject json = findConfig(novacom, file);
		addPerfValues(json);
		// getBytes uses the platform default charset.
		NovacomUtility.putFile(novacom, file, new ByteArrayInputStream(json.toString().getBytes()));
	}
	
	private static void addPerfValues(JSONObject json) throws JSONException {
		json.put("timingEnabled", true);
		json.put("logLevel", 99);
	}

	/**
	 * find framework_config.json
	 * @param novacom
	 * @param file
	 * @return
	 * @throws JSONException 
	 */
	private static JSONObject findConfig(final INovacomDevice novacom, final String file) throws JSONException {
		// A missing or unreadable file yields an empty object, so a config with only the perf keys
		// is written. Malformed JSON throws JSONException.
		JSONObject json = null;
		
		try {
			String source = new String(NovacomUtility.getFile(novacom, file));
			json = new JSONObject(source);
		} catch( NovacomException exc ) {
			json = new JSONObject();
		} catch( IOException exc ) {
			json = new JSONObject();
		}
		
		return json;
	}

	private static String getConfigFilePath(final String dir) {
		return dir + "/" + FRAMEWORK_CONFIG_FILE;
	}
	
	public static final String USR_PALM_APPLICATIONS = "/usr/palm/applications/";
	private static final String COM_PALM_APP_PHONE = "com.belraria.app.phone";

	private static final String FRAMEWORK_CONFIG_FILE = "framework_config.json";
}
