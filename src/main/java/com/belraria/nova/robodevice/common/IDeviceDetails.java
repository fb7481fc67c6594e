/*
 * Read-only device facts; DeviceDetails answers each from parsed properties text.
 */
package com.belraria.nova.robodevice.common;

public interface IDeviceDetails
{
	String getBuildNumber();

	String getSerialNumber();

	String getBoardType();
	
	String getPlatform();
}
