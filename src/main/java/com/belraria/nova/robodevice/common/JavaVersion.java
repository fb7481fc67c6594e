/*
 * Startup guards that end the JVM with status 1 when the running Java is older than major version
 * 6, or when its vendor check fails.
 */
package com.belraria.nova.robodevice.common;

import expectj.ExpectJ;
import expectj.ExpectJException;
import expectj.SpawnedProcess;
import expectj.Status;

import java.io.IOException;

public abstract class JavaVersion
{
	private static final int MAJOR = 6;

	public static void check()
	{

		// Takes N from the "1.N…" form, so "1.6.0_45" gives 6, and else the first number, so
		// "17.0.15" gives 17.
		String[] version = System.getProperty("java.version").split("[^0-9]+");
		int major = new Integer("1".equals(version[0]) ? version[1] : version[0]);
		if (major < MAJOR)
		{
			System.err.println("Please use Java version 6 or above to run");		
			System.exit(1);
		}
		
		checkJavaVendor();
	}
	
	/**
	 * Runs only the vendor check, not the version check.
	 */
	public static void main(String[] args) throws IOException
	{
		checkJavaVendor();
	}
	
	/**
	 * Runs java -version from java.home/../bin and expects "HotSpot" on its error stream, with a
	 * 2L timeout argument. Any status but OK exits, while an ExpectJException lets startup go on.
	 */
	private static void checkJavaVendor() 
	{			
		String java = System.getProperty("java.home");
		final String command = java + "/../bin/java -version";
		final ExpectJ expectJ = new ExpectJ(null, 10L);
		try
		{
			SpawnedProcess proc = expectJ.spawn(command, false);
			Status status = proc.expectErr("HotSpot", 2L);
			if(!Status.OK.equals(status))
			{
				System.err.println("Please use Java from Sun Microsystems to run this program");
				System.exit(1);				
			}
		}
		catch (ExpectJException e)
		{
			
		}	
	}


}
