/*
 * Holds the outcome of one test run: a fixed status and optional exception chosen by the static
 * factories, plus device details, timings, owner and the written result file that callers fill in
 * later through setters. The status and exception never change after construction, so each is*
 * check compares against one Status value. Only error and fatal store an exception, so
 * getErrorMessage returns null for ok, excluded and stop results.
 */
package com.belraria.nova.robodevice.test;

import java.io.File;

public class TestResult implements ITestResult {
	public static TestResult ok() {
		return new TestResult(Status.OK, null);
	}

	/**
	 * The only factory that sets a name up front; other results get one through setSimpleName, or
	 * keep it null.
	 */
	public static TestResult excluded(String simpleName) {
		TestResult testResult = new TestResult(Status.EXCLUDED, null);
		testResult.setSimpleName(simpleName);
		return testResult;
	}

	public static TestResult stop() {
		return new TestResult(Status.STOP, null);
	}

	public static TestResult error(ExecutionException e) {
		return new TestResult(Status.ERROR, e);
	}

	private TestResult(Status status, ExecutionException e) {
		this.status = status;
		this.exception = e;
	}

	public boolean isFatal() {
		if (status == Status.FATAL_ERROR) {
			return true;
		}
		return false;
	}

	public boolean isStop() {
		if (status == Status.STOP) {
			return true;
		}
		return false;
	}

	public boolean isOK() {
		if (status == Status.OK) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isError() {
		if (status == Status.ERROR) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// The status's string form, which TestResultFile writes both as the Test result attribute
		// and as the Failure type.
		return status.toString();
	}

	/**
	 * The FatalException goes into the same exception field as error results, so getException and
	 * getErrorMessage behave the same for both.
	 */
	public static TestResult fatal(FatalException e) {
		return new TestResult(Status.FATAL_ERROR, e);
	}

	private final ExecutionException exception;

	private final Status status;

	private File resultFile;

	public void setResultFile(File resultFile) {
		this.resultFile = resultFile;
	}

	public File getResultFile() {
		return resultFile;
	}

	private String deviceBuildNumber;

	public void setDeviceBuildNumber(String deviceBuildNumber) {
		this.deviceBuildNumber = deviceBuildNumber;
	}

	public String getDeviceBuildNumber() {
		return deviceBuildNumber;
	}

	/**
	 * Starts false and can only be set to true; no method clears it.
	 */
	private boolean recovered;

	public boolean hasRecovered() {
		return recovered;
	}

	public void setRecovered() {
		this.recovered = true;
	}

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public ExecutionException getException() {
		return exception;
	}

	private String deviceSerialNumber;

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	private long testTime;

	public long getTestTime() {
		return testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	private long startTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	private String simpleName;

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	/**
	 * Drops only a trailing .robo before adding .vlog.zip: test.robo gives test.vlog.zip, while
	 * test.txt gives test.txt.vlog.zip. The check is case-sensitive, so Test.ROBO keeps its
	 * extension.
	 */
	public static String getVLogZipName(File scriptFile) {
		String name = scriptFile.getName();
		if (name.endsWith(".robo")) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		return new StringBuilder(name).append(".vlog.zip").toString();
	}

	private String devicePlatform;

	public String getDevicePlatform() {
		return devicePlatform;
	}

	public void setDevicePlatform(String devicePlatform) {
		this.devicePlatform = devicePlatform;
	}

	/**
	 * Null whenever no exception was stored, and otherwise the exception's own message.
	 */
	public String getErrorMessage() {
		return exception == null ? null : exception.getMessage();
	}

	public Status getStatus() {
		return status;
	}

	private Owner owner;

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public boolean isExcluded() {
		if (status == Status.EXCLUDED) {
			return true;
		}
		return false;
	}
}
