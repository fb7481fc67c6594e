/*
 * Crash error for the fixed component LunaSysMgr, giving "LunaSysMgr crashed on <id>".
 */
package com.belraria.nova.robodevice.test;

public class LunaSysMgrCrashedException extends CrashedException {
	public LunaSysMgrCrashedException(String deviceID) {
		super("LunaSysMgr", deviceID);
	}
}
