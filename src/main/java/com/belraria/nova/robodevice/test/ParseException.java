/*
 * Fatal parse error; ExecutionException's ParseException constructor also keeps it as the cause.
 */
package com.belraria.nova.robodevice.test;

public class ParseException extends FatalException {
	public ParseException(String msg) {
		super(msg);
	}
}
