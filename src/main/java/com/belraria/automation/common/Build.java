/*
 * Holds one build's name, number, platform and customization values, and converts it to JSON and
 * to a colon-separated line. A build comes either from a JSON object or from the positional
 * constructors that BuildUtility uses. The single customization field is the only mutable state;
 * when a reader finds it, it is set afterwards through setCustomization. toJSON writes the same
 * keys that the JSON constructor and BuildUtility.toBuild read back.
 */
package com.belraria.automation.common;

import com.belraria.automation.utils.StringUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  It contains information of a build:
 *  ---------------------------------
 *  name=asuna
 *  number=upgrade-2.0.0-3644
 *  customization=openos
 *  platform=pixie
 *  customizations=[second-touch-intro, anme, none]
 *  --------------------------------------------------------------------------------------------
 *  one line of build: asuna:upgrade-2.0.0-3644:pixie:second-touch-intro,none
 *                         --------------------------------------------------------------------------------------
 *  one line of build: asuna:upgrade-2.0.0-3644:pixie:openos:second-touch-intro,none
 *                         --------------------------------------------------------------------------------------------
 * </pre>
 */
public class Build
{
	public static final String CUSTOMIZATIONS = "customizations";
	
	public static final String CUSTOMIZATION = "customization";
	
	public static final String PLATFORM = "platform";
	
	public static final String NUMBER = "number";
	
	public static final String NAME = "name";
	
	public static final String DEVICES = "devices";
	
	public static final String BUILD_NUMBERS = "buildNumbers";
	
	public static final String BUILD = "build";
	
	/**
	 * Placeholder customization that BuildUtility puts first in every customization list it reads
	 * from a package-data file.
	 */
	public static final String NONE = "none";
	
	private final String name;
	private final String number;
	
	private final DeviceType platform;
	
	private final String[] customizations;
	
	/**
	 * Not final because the array constructors leave it null; toJSON and toString then leave it
	 * out.
	 */
	private String customization;
	
	public String getNumber()
	{
		return number;
	}
	
	public DeviceType getPlatform()
	{
		return platform;
	}
	
	public String[] getCustomizations()
	{
		return customizations;
	}
	
	public void setCustomization(String customization)
	{
		this.customization = customization;
	}
	
	public String getCustomization()
	{
		return customization;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Build(JSONObject obj) throws JSONException
	{
		this.name = obj.getString(NAME);
		this.number = obj.getString(NUMBER);
		this.platform = DeviceType.convertDevice(obj.getString(PLATFORM));
		this.customization = obj.has(CUSTOMIZATION) ? obj.getString(CUSTOMIZATION)
				: null;
		// The customizations array in the JSON is not read here; BuildUtility.toBuild reads it and
		// uses the array constructor instead.
		this.customizations = StringUtility.EMPTY_STRING_ARRAY;
	}
	
	Build(String name, String number, DeviceType platform, List<String> customizations)
	{
		this(name, number, platform, StringUtility.toArray(customizations));
	}
	
	public Build(String name, String number, DeviceType platform, String[] customizations)
	{
		this.name = name;
		this.number = number;
		this.platform = platform;
		
		this.customizations = customizations;
	}
	
	public JSONObject toJSON() throws JSONException
	{
		JSONObject obj = new JSONObject();
		
		obj.put(NAME, name);
		
		obj.put(NUMBER, number);
		
		// Written in the enum's own case, e.g. Pixie; DeviceType.convertDevice ignores case, so
		// the JSON constructor reads it back.
		obj.put(PLATFORM, platform.name());
		
		if (customization != null)
		{
			obj.put(CUSTOMIZATION, customization);
		}
		JSONArray arr = new JSONArray();
		
		for ( String element : customizations)
		{
			arr.put(element);
		}
		
		obj.put(CUSTOMIZATIONS, arr);
		
		return obj;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(name).append(':').append(number).append(':').append(
				platform.name()).append(':');
		
		if (customization != null)
		{
			buffer.append(customization);
		}
		// The separator is written even when customization is null, so the field count stays
		// fixed, e.g. asuna:upgrade-2.0.0-3644:Pixie::none,second-touch-intro.
		buffer.append(':');
		
		for (int i = 0; i < customizations.length; i++)
		{
			if (i != 0)
			{
				buffer.append(',');
			}
			buffer.append(customizations[i]);
		}
		return buffer.toString();
	}
}
