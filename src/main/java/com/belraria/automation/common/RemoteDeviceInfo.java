package com.belraria.automation.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It wraps the remote device information:<br>
 * 1. Host name of remote host <br>
 * 2. Type of the remote device<br>
 * 3. UID of the remote device<br>
 * 4. Serial Number<br>
 */
public class RemoteDeviceInfo extends DeviceInfo
{
	private static final String HOST = "host";
	
	private final InetAddress host;
	
	/**
	 * Host name of the remote host
	 * @return Host name of the remote host
	 */
	public InetAddress getHost()
	{
		return host;
	}
	
	/**
	 * Construct <code>RemoteDeviceInfo</code> object from parameters
	 * @param host name of remote host
	 * @param type type of the device {@link DeviceType}
	 * @param uid uid of the device
	 * @param serialNumber serial number of the device
	 */
	public RemoteDeviceInfo(InetAddress host, DeviceType type, String uid,
			String serialNumber)
	{
		super(type, uid, serialNumber);
		this.host = host;
	}
	/**
	 * Construct <code>RemoteDeviceInfo</code> object from the JSON Format: <br>
	 * { <br>
	 *  deviceType:, <br>
	 *  uid:, <br>
	 *  host:, <br>
	 *  serialNumber: "" <br>
	 * } <br>
	 * @param obj JSON format of the remote device
	 * @return a <code>RemoteDeviceInfo</code> object from <code>obj</code>
	 * @throws JSONException
	 */
	public static RemoteDeviceInfo fromJSON_2(JSONObject obj) throws JSONException
	{
		try
		{
			// The host is resolved while parsing, so this may do a DNS lookup. An unresolvable
			// host is rethrown as IllegalArgumentException.
			return new RemoteDeviceInfo(InetAddress.getByName(obj
					.getString(HOST)), getDeviceType(obj),
					getDeviceUID(obj), getDeviceSerialNumber(obj));
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Convert device information to the JSON Format: <br>
	 * { <br>
	 *  deviceType:, <br>
	 *  uid:, <br>
	 *  host:, <br>
	 *  serialNumber: "" <br>
	 * } <br>
	 */
	public JSONObject toJSON()
	{
		JSONObject obj = super.toJSON();
		try
		{
			// The canonical name may need a reverse lookup; fromJSON_2 resolves it again with
			// getByName.
			obj.put(HOST, host.getCanonicalHostName());
			return obj;
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Compare two remote device information whether two devices are same or not<br>
	 * The values of attributes in two remote devices need to be the same.
	 */
	public boolean equals(Object _other_)
	{
		if (_other_ instanceof RemoteDeviceInfo)
		{
			// Hosts match by canonical name without regard to case, so an address and a name for
			// the same machine count as equal. Only another RemoteDeviceInfo can match.
			return super.equals(_other_)
					&& host.getCanonicalHostName().equalsIgnoreCase(
							((RemoteDeviceInfo) _other_).host
									.getCanonicalHostName());
		}
		return false;
	}
	
	/**
	 * This static method hides DeviceInfo.fromJSON, so a call through this class also reads the
	 * host field.
	 */
	public static DeviceInfo fromJSON(JSONObject obj) throws JSONException
	{
		return fromJSON_2(obj);
	}
	
}
