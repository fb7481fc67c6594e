/*
 * Flat, serializable snapshot of a TestResult plus raw failed-image bytes, for moving a result as
 * a byte array. serialize copies the result's fields into a new instance and writes it with Java
 * object serialization, and deserialize reads one back. Only the exception's message is kept, not
 * the exception, result file or recovered flag, so the receiving side gets the same status checks
 * and device details without the original exception. Owner is written along with the rest, so it
 * must be serializable for serialize to succeed.
 */
package com.belraria.nova.robodevice.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TestResultSO implements ITestResult, Serializable {
	/**
	 * toByteArray is taken after close, so the ObjectOutputStream has flushed everything into bos.
	 */
	public static byte[] serialize(TestResult result, byte[] failedImage) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(new TestResultSO(result, failedImage));
		} finally {
			oos.close();
			bos.close();
		}
		return bos.toByteArray();
	}

	/**
	 * The cast throws ClassCastException if the bytes hold another type; the streams are closed
	 * even then.
	 */
	public static TestResultSO deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		try {
			return (TestResultSO) ois.readObject();
		} finally {
			ois.close();
			bis.close();
		}
	}

	private final byte[] failedImage;

	private final Status status;

	private final String deviceBuildNumber;

	private final String deviceSerialNumber;

	private final String deviceId;

	private final String devicePlatform;

	private final long testTime;

	private final long startTime;

	private final String simpleName;

	private final String errorMessage;

	private final Owner owner;

	/**
	 * Copies the values at construction, so later changes to the TestResult are not reflected; the
	 * failedImage array is stored as given.
	 */
	private TestResultSO(TestResult result, byte[] failedImage) {
		super();
		this.status = result.getStatus();
		this.deviceBuildNumber = result.getDeviceBuildNumber();
		this.deviceSerialNumber = result.getDeviceSerialNumber();
		this.deviceId = result.getDeviceId();
		this.devicePlatform = result.getDevicePlatform();
		this.testTime = result.getTestTime();
		this.startTime = result.getStartTime();
		this.simpleName = result.getSimpleName();
		this.errorMessage = result.getErrorMessage();
		this.owner = result.getOwner();
		this.failedImage = failedImage;
	}

	public String getDeviceBuildNumber() {
		return deviceBuildNumber;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDevicePlatform() {
		return devicePlatform;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getTestTime() {
		return testTime;
	}

	@Override
	public boolean isFatal() {
		if (status == Status.FATAL_ERROR) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isStop() {
		if (status == Status.STOP) {
			return true;
		}
		return false;
	}

	@Override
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
	public boolean isExcluded() {
		if (status == Status.EXCLUDED) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this object's bytes.
	 */
	public byte[] getFailedImage() {
		return failedImage;
	}

	public Owner getOwner() {
		return owner;
	}
}
