package com.belraria.automation.common;

import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovaDeviceInfo;

/**
 * It defines the types of devices
 */
public enum DeviceType
{
	Castle, Pixie, Emulator, Host;
	/**
	 * Convert <code>deviceName</code> into the {@link DeviceType} <br>
	 * E.g. <br>
	 * 1. Castle, castle will be converted into Castle<br>
	 * 2. Pixie, pixie will be converted into Pixie<br>
	 * 3. Emulator, emulator will be converted into Emulator<br>
	 * 4. Host, host will be converted into Host<br>
	 * @param deviceName
	 *            a device name, which can be Castle, Pixie, Emulator and Host (UpperCase or lowercase)
	 * @return DeviceType {@link DeviceType} whose name is <code>deviceName</code>
	 */
	public static DeviceType convertDevice(String deviceName)
	{
		// The match ignores case. A null or unmatched name falls through every check and throws
		// IllegalArgumentException.
		if (Castle.name().equalsIgnoreCase(deviceName))
		{
			return Castle;
		}
		
		if (Pixie.name().equalsIgnoreCase(deviceName))
		{
			return Pixie;
		}
		
		if (Emulator.name().equalsIgnoreCase(deviceName))
		{
			return Emulator;
		}
		
		if (Host.name().equalsIgnoreCase(deviceName))
		{
			return Host;
		}
		
		throw new IllegalArgumentException("Unknown device type: "
				+ deviceName);
	}
	/**
	 * Get the {@link DeviceType} of the <code>novacomDevice</code><br>
	 * E.g. <br>
	 * If machine name of <code>novacomDevice</code> is <code>castle</code>, Castle will be the return value.<br>
	 * If machine name of <code>novacomDevice</code> is <code>pixie</code>, Pixie will be the return value.<br>
	 * @param novacomDevice novacom device.
	 * @return {@link DeviceType} of the <code>novacomDevice</code><br>.
	 */
	public static DeviceType convertDevice(INovacomDevice novacomDevice)
	{
		// The device's machine name must be one of the four constant names, or this throws.
		return convertDevice(novacomDevice.getDeviceInfo());
	}
	
	/**
	 * Get {@link DeviceType} of the <code>deviceInfo</code><br>
	 * E.g. <br>
	 * If machine name of <code>deviceInfo</code> is <code>castle</code>, Castle will be the return value.<br>
	 * If machine name of <code>deviceInfo</code> is <code>pixie</code>, Pixie will be the return value.<br>
	 * @param deviceInfo device information to look up the machine name of.
	 * @return {@link DeviceType} of the <code>deviceInfo</code><br>.
	 */
	public static DeviceType convertDevice(NovaDeviceInfo deviceInfo)
	{
		return convertDevice(deviceInfo.getMachineName());
	}
}
