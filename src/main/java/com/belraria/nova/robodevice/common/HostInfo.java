/*
 * Pairs an InetAddress with a port number as final public fields.
 */
package com.belraria.nova.robodevice.common;

import java.net.InetAddress;

public class HostInfo
{
	public final InetAddress host;
	public final int port;
	
	public HostInfo(InetAddress host, int port)
	{
		this.host = host;
		this.port = port;
	}


}
