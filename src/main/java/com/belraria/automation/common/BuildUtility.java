/*
 * Converts between a three-level build index (build name, then build number, then device type to
 * Build) and two outside forms. One form is a JSON array of named entries with nested buildNumbers
 * and devices lists; the other is a comma-separated package-data file. The JSON reader and writer
 * share the key names from Build, so the output of the map-to-JSON convert can be fed back into
 * the JSON-array convert. The private constructor keeps the class from being instantiated.
 */
package com.belraria.automation.common;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BuildUtility
{
	public static Map<String, Map<String, Map<DeviceType, Build>>> convert(
			JSONArray arr) throws IOException, JSONException
	{
		// Inner maps are created the first time a name or number is seen, so a name repeated
		// across array entries merges into one inner map.
		Map<String, Map<String, Map<DeviceType, Build>>> buildsMap = new HashMap<String, Map<String, Map<DeviceType, Build>>>();
		
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject obj = arr.getJSONObject(i);
			
			String buildName = obj.getString(Build.NAME);
			
			Map<String, Map<DeviceType, Build>> buildNumbers = buildsMap
					.get(buildName);
			if (buildNumbers == null)
			{
				buildNumbers = new HashMap<String, Map<DeviceType, Build>>();
				buildsMap.put(buildName, buildNumbers);
			}
			
			JSONArray numbers = obj.getJSONArray(Build.BUILD_NUMBERS);
			
			for (int j = 0; j < numbers.length(); j++)
			{
				JSONObject number = numbers.getJSONObject(j);
				
				String buildNumber = number.getString(Build.NUMBER);
				
				Map<DeviceType, Build> devices = buildNumbers.get(buildNumber);
				if (devices == null)
				{
					devices = new HashMap<DeviceType, Build>();
					buildNumbers.put(buildNumber, devices);
				}
				
				JSONArray dds = number.getJSONArray(Build.DEVICES);
				
				for (int k = 0; k < dds.length(); k++)
				{
					JSONObject dd = dds.getJSONObject(k);
					
					// The key comes from the nested build's platform, not from the device entry's
					// own platform field; a later build with the same platform replaces the
					// earlier one without error.
					Build build = toBuild(dd.getJSONObject(Build.BUILD));
					devices.put(build.getPlatform(), build);
				}
			}
		}
		return buildsMap;
	}
	
	public static Build toBuild(JSONObject obj) throws JSONException
	{
		// Unlike the Build JSON constructor, this reads the customizations array, so that array
		// must be present or getJSONArray throws JSONException.
		String[] customizations = JSONUtility.toStringArray(obj
				.getJSONArray(Build.CUSTOMIZATIONS));
		Build build = new Build(obj.getString(Build.NAME), obj
				.getString(Build.NUMBER), DeviceType.convertDevice(obj
				.getString(Build.PLATFORM)), customizations);
		
		if (obj.has(Build.CUSTOMIZATION))
		{
			build.setCustomization(obj.getString(Build.CUSTOMIZATION));
		}
		
		return build;
	}
	
	/**
	 * Output order follows the iteration order of the maps passed in.
	 */
	public static JSONArray convert(
			Map<String, Map<String, Map<DeviceType, Build>>> map)
			throws IOException, JSONException
	{
		JSONArray array = new JSONArray();
		
		Set<Entry<String, Map<String, Map<DeviceType, Build>>>> entryMap = map
				.entrySet();
		for (Map.Entry<String, Map<String, Map<DeviceType, Build>>> entry : entryMap)
		{
			JSONObject obj = new JSONObject();
			obj.put(Build.NAME, entry.getKey());
			
			array.put(obj);
			
			JSONArray numbers = new JSONArray();
			obj.put(Build.BUILD_NUMBERS, numbers);
			
			Map<String, Map<DeviceType, Build>> numberMap = entry.getValue();
			
			Set<Entry<String, Map<DeviceType, Build>>> numberItemMap = numberMap
					.entrySet();
			for (Map.Entry<String, Map<DeviceType, Build>> numberItem : numberItemMap)
			{
				JSONObject number = new JSONObject();
				numbers.put(number);
				number.put(Build.NUMBER, numberItem.getKey());
				
				JSONArray devices = new JSONArray();
				number.put(Build.DEVICES, devices);
				
				Map<DeviceType, Build> buildMap = numberItem.getValue();
				
				Set<Entry<DeviceType, Build>> buildEntryMap = buildMap
						.entrySet();
				
				for (Map.Entry<DeviceType, Build> buildItem : buildEntryMap)
				{
					JSONObject device = new JSONObject();
					
					devices.put(device);
					
					// Lowercased platform name, e.g. Pixie becomes pixie; the JSON-array reader
					// ignores this field.
					device.put(Build.PLATFORM, buildItem.getKey().name()
							.toLowerCase());
					
					device.put(Build.BUILD, buildItem.getValue().toJSON());
				}
			}
		}
		
		return array;
	}
	
	/**
	 * Each non-empty line holds name, platform, number and then optional customizations. For
	 * example, asuna,pixie,upgrade-2.0.0-3644,(second-touch-intro,anme) gives customizations none,
	 * second-touch-intro and anme. A line that splits into fewer than three fields fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, Map<String, Map<DeviceType, Build>>> convert(
			File pkgData) throws IOException
	{
		LineNumberReader reader = new LineNumberReader(new FileReader(pkgData));
		try
		{
			
			Map<String, Map<String, Map<DeviceType, Build>>> buildsMap = new HashMap<String, Map<String, Map<DeviceType, Build>>>();
			
			for (String value = reader.readLine(); value != null; value = reader
					.readLine())
			{
				if (StringUtility.nullOrEmpty(value))
				{
					continue;
				}
				String[] splits = StringUtility.split(value, ',');
				
				String name = splits[0].trim();
				
				DeviceType platform = DeviceType.convertDevice(splits[1]
						.trim());
				
				String number = splits[2].trim();
				
				List<String> customizations = new ArrayList<String>();
				
				// none always comes first, so even a line with no customization fields yields a
				// one-element list.
				customizations.add(Build.NONE);
				
				if (splits.length > 3)
				{
					// A fourth field of exactly () marks an empty customization set; it is
					// compared here without trimming.
					if (!"()".equals(splits[3]))
					{
						for (int i = 3; i < splits.length; i++)
						{
							String item = splits[i];
							// Only the first item's leading parenthesis and the last item's
							// trailing one are present to strip, so (a,b) gives a and b.
							if (item.startsWith("("))
							{
								item = item.substring(1);
							}
							if (item.endsWith(")"))
							{
								item = item.substring(0, item.length() - 1);
							}
							customizations.add(item);
						}
					}
				}
				Build build = new Build(name, number, platform, customizations);
				
				Map<String, Map<DeviceType, Build>> versions = buildsMap
						.get(name);
				
				if (versions == null)
				{
					versions = new HashMap<String, Map<DeviceType, Build>>();
					buildsMap.put(name, versions);
				}
				
				Map<DeviceType, Build> builds = versions.get(number);
				if (builds == null)
				{
					builds = new HashMap<DeviceType, Build>();
					versions.put(number, builds);
				}
				
				Build oldBuild = builds.get(platform);
				// Two lines with the same name, number and platform stop the whole read with a
				// RuntimeException that names the first build.
				if (oldBuild != null)
				{
					throw new RuntimeException("Duplicated build: "
							+ oldBuild.toString());
				}
				builds.put(platform, build);
			}
			return buildsMap;
		}
		finally
		{
			// Runs on normal return and on any exception, including the duplicate-build error.
			Utility.close(reader);
		}
	}
	
	private BuildUtility()
	{
		
	}
}
