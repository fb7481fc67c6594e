/*
 * Parses a device's key=value properties text once in the constructor and answers the build,
 * serial, platform and board lookups from it.
 */
package com.belraria.nova.robodevice.common;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class DeviceDetails implements IDeviceDetails
{
	private final Properties properties = new Properties();

	public DeviceDetails(String result) throws IOException
	{
		// Properties reads the text's own characters, so no charset comes between.
		properties.load(new StringReader(result));
	}

	public String getBuildNumber()
	{
		return get("BUILDNUMBER");
	}

	/**
	 * A key absent from the text yields an empty string rather than null.
	 */
	private String get(String key)
	{
		String value = properties.getProperty(key);
		if (value == null)
		{
			return "";
		}
		return value;
	}

	public String getSerialNumber()
	{
		return get("PalmSN");
	}
	
	public String getPlatform()
	{
		return get("PLATFORM");
	}

	public String getBoardType()
	{
		return get("BroadType");
	}

}
