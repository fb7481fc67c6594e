/*
 * Marks an execution error as fatal; from a Throwable it uses the message, or toString when that
 * is null.
 */
package com.belraria.nova.robodevice.test;

public class FatalException extends ExecutionException {
	public FatalException(String msg) {
		super(msg);
	}

	public FatalException(Throwable e) {
		this(e.getMessage() == null?e.toString():e.getMessage());
	}
}
