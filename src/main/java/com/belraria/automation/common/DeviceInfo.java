package com.belraria.automation.common;

import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.test.JSONUtility;
import com.belraria.novacom.INovacomDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It wraps the device information:<br>
 * 1. Type of the device<br>
 * 2. UID<br>
 * 3. Serial Number<br>
 */
public class DeviceInfo
		implements IDeviceInfo
{
	public static final String SN_MARKER = "PalmSN";
	
	public static final String BOARD_MARKER = "BroadType";
	
	private static final String TYPE_KEY = "deviceType";
	private static final String UID_KEY = "uid";
	private static final String SERIAL_KEY = "serialNumber";
	
	private final DeviceType type;
	private final String uid;
	private final String serialNumber;
	
	/**
	 * Construct <code>DeviceInfo</code> object from the parameters,
	 * @param type type of the device {@link DeviceType}
	 * @param uid uid of the device
	 * @param serialNumber serial number of the device
	 */
	public DeviceInfo(DeviceType type, String uid, String serialNumber)
	{
		this.type = type;
		this.uid = uid;
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Get the type of this device
	 * @return the type of device {@link DeviceType}
	 */
	@Override
	public DeviceType getType()
	{
		return type;
	}
	
	/**
	 * Get the uid of this device
	 * @return the uid of this device
	 */
	@Override
	public String getUID()
	{
		return uid;
	}
	
	/**
	 * Get the serial number of this device
	 * @return the serial number of this device
	 */
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	/**
	 * Extract device information from <code>novacom</code>
	 * @param novacom information of a device
	 * @return a device information from <code>novacom</code>
	 */
	public static DeviceInfo fromNovacom(INovacomDevice novacom)
	{
		// An unknown machine name throws IllegalArgumentException before any serial lookup.
		DeviceType type = DeviceType.convertDevice(novacom);
		String uid = novacom.getDeviceInfo().getUIDString();
		
		String sn = null;
		switch (type)
		{
			// An emulator is not asked for a serial; its serial becomes the text "Emulator". Other
			// types query the device, and any failure is rethrown as IllegalArgumentException.
			case Emulator:
				sn = DeviceType.Emulator.toString();
			break;
			default:
			{
				try
				{
					sn = LunaSystemService.getSerialNumber(novacom);
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException(e);
				}
			}
		}
		return new DeviceInfo(type, uid, sn);
	}
	
	/**
	 * Construct <code>DeviceInfo</code> object from the JSON Format: <br>
	 * { <br>
	 *  deviceType:, <br>
	 *  uid:, <br>
	 *  serialNumber: "" <br>
	 * } <br>
	 * @param obj the JSON format of the device information
	 * @return device information extracted from <code>obj</code>
	 * @throws JSONException
	 */
	public static DeviceInfo fromJSON(JSONObject obj) throws JSONException
	{
		DeviceType type = getDeviceType(obj);
		return new DeviceInfo(type, getDeviceUID(obj), getDeviceSerialNumber(obj));
	}
	
	/**
	 * Convert device information to the JSON Format: <br>
	 * { <br>
	 *  deviceType:, <br>
	 *  uid:, <br>
	 *  serialNumber: "" <br>
	 * } <br>
	 * @return device information in the JSON format
	 */
	public JSONObject toJSON()
	{
		// The type is written with the enum's name. getDeviceType reads it back with valueOf, so a
		// round trip depends on that exact spelling.
		return JSONUtility.put(null, new JSONUtility.ValuePair(TYPE_KEY, type.toString()),
				new JSONUtility.ValuePair(UID_KEY, uid),
				new JSONUtility.ValuePair(SERIAL_KEY, serialNumber));
	}
	
	/**
	 * Output device information in the JSON format 
	 */
	@Override
	public String toString()
	{
		return toJSON().toString();
	}
	
	/**
	 * Compare device information(type and uid)
	 */
	@Override
	public boolean equals(Object _other_)
	{
		// Only type and uid are compared; the serial number does not affect equality.
		if (_other_ instanceof DeviceInfo) {
			DeviceInfo other = (DeviceInfo) _other_;
			if (other.type.equals(type) && other.uid.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Equal objects share type and uid, so they hash alike.
		return type.hashCode() * 31 + uid.hashCode();
	}
	
	protected static String getDeviceUID(JSONObject obj) throws JSONException
	{
		return obj.getString(UID_KEY);
	}
	
	protected static String getDeviceSerialNumber(JSONObject obj) throws JSONException
	{
		return obj.getString(SERIAL_KEY);
	}
	
	protected static DeviceType getDeviceType(JSONObject obj) throws JSONException
	{
		// valueOf is case sensitive, unlike convertDevice. "pixie" or an unknown name throws
		// IllegalArgumentException.
		return DeviceType.valueOf(obj.getString(TYPE_KEY));
	}
}
