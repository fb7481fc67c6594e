/*
 * Checked exception carrying an array of test results, stored and returned as given.
 */
package com.belraria.nova.robodevice.test;

public class TestSuiteException extends Exception {
	private final ITestResult[] results;

	public TestSuiteException(ITestResult[] results) {
		super();
		this.results = results;
	}

	public ITestResult[] getResults() {
		return results;
	}
}
