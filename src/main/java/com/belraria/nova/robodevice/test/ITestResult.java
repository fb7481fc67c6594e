/*
 * Read-only view of one test result: outcome flags, device identity and build, start and run
 * times, owner and error message, plus the possible Status values.
 */
package com.belraria.nova.robodevice.test;

public interface ITestResult {
	boolean isFatal();

	boolean isStop();

	boolean isOK();

	boolean isError();

	boolean isExcluded();

	String getDeviceBuildNumber();

	String getDeviceId();

	String getDeviceSerialNumber();

	long getTestTime();

	long getStartTime();

	String getSimpleName();

	String getDevicePlatform();

	String getErrorMessage();

	Owner getOwner();
	
	public enum Status {
		OK,
		ERROR,
		STOP,
		FATAL_ERROR,
		EXCLUDED,
	}

}
