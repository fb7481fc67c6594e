/*
 * Serializable snapshot of one device: its type, host, device id, serial number and busy flag. The
 * public constructor splits a "host:deviceId" UID into its parts and getUID joins them back.
 * toString builds a list label, and getMap indexes devices by host.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.test.NovacomUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeviceStatus implements Serializable
{
	private static final String SEPARATOR = ":";
	private final String deviceID;
	private final String host;	

	private final boolean busy;
	private final DeviceType deviceType;
	private final String serialNumber;

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public DeviceStatus(DeviceType deviceType, String novaDeviceUID, String serialNumber, boolean busy)
	{
		this(deviceType, getHost(novaDeviceUID), getDeviceId(novaDeviceUID), serialNumber, busy);
	}

	private DeviceStatus(DeviceType deviceType, String host, String deviceID, String serialNumber, boolean busy)
	{
		this.deviceType = deviceType;
		this.host = host;
		this.deviceID = deviceID;
		this.busy = busy;
		this.serialNumber = serialNumber;
	}

	public String getUID()
	{		
		return getUID(this.host, this.deviceID);
	}
	
	/**
	 * Cuts at the first colon, so "hostA:dev1" gives "hostA" and "a:b:c" gives "a". A UID without
	 * a colon makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getHost(String UID)
	{
		int sp = UID.indexOf(SEPARATOR);
		return UID.substring(0, sp);
	}
	
	/**
	 * Returns everything after the first colon; without a colon, indexOf is -1 and the whole UID
	 * comes back.
	 */
	public static String getDeviceId(String UID)
	{
		int sp = UID.indexOf(SEPARATOR);
		return UID.substring(sp + 1);
	}
	
	/**
	 * A null host is written as "null"; "hostA" and "dev1" give "hostA:dev1".
	 */
	public static String getUID(String host, String deviceID)
	{
		return new StringBuilder(String.valueOf(host)).append(SEPARATOR).append(deviceID).toString();
	}
	
	/**
	 * Busy devices get a "** " prefix. After the product name comes the serial with the full UID
	 * in brackets when the serial is known, and otherwise the device id and host.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		if(isBusy())
		{
			buffer.append("** ");			
		}
		NovacomUtility.toProduceName(deviceType.name(), buffer);
		if(serialNumber != null)
		{
			buffer.append(serialNumber).append("  (").append(getUID()).append(')');
		}		
		else
		{
			buffer.append(deviceID).append(" (").append(host).append(')');	
		}
		
		return buffer.toString();
	}
	
	/**
	 * Devices that share a host collide, and the later one in the array replaces the earlier.
	 */
	public static Map<String, DeviceStatus> getMap(DeviceStatus[] devices)
	{
		Map<String, DeviceStatus> map = new HashMap<String, DeviceStatus>();
		for (DeviceStatus device : devices)
		{
			map.put(device.host, device);
		}
		return map;
	}

	public boolean isBusy()
	{
		return busy;
	}

	public DeviceType getDeviceType()
	{
		return deviceType;
	}

}
