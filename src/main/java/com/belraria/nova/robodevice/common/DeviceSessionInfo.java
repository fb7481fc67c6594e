/*
 * Serializable record of a session's combined host:device UID, session id and device type;
 * DeviceStatus splits the host and device id out of the UID on demand.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.common.DeviceType;

import java.io.Serializable;

public class DeviceSessionInfo implements Serializable
{
	public final String hostDeviceUID;
	public final String sessionID;	
	public final DeviceType deviceType;
	
	public DeviceSessionInfo(String hostDeviceUID, String sessionID, DeviceType deviceType)
	{
		this.hostDeviceUID = hostDeviceUID;
		this.sessionID = sessionID;
		this.deviceType = deviceType;
	}
	
	/**
	 * Returns the raw UID, which is null for DEFAULT.
	 */
	@Override
	public String toString()
	{
		return hostDeviceUID;
	}

	public String getHost()
	{
		return DeviceStatus.getHost(hostDeviceUID);
	}
	
	public String getDeviceId()
	{
		return DeviceStatus.getDeviceId(hostDeviceUID);
	}
	
	public final static DeviceSessionInfo DEFAULT = new DeviceSessionInfo(null, null, null);
	
}
