package com.belraria.automation.common;

import org.json.JSONObject;

/**
 * Device information
 */
public interface IDeviceInfo
{
	/**
	 * Get the type of the device
	 * @return the type of the device {@link DeviceType}
	 */
	public DeviceType getType();
	/**
	 * Get the uid of the device
	 * @return the uid of the device
	 */
	public String getUID();
	
	/**
	 * Output information in the JSON format
	 * @return information in the JSON format
	 */
	public JSONObject toJSON();
}
