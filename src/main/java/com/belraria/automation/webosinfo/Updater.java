/*
 * Implementations receive WebOSInfo snapshots, one per call to add.
 */
package com.belraria.automation.webosinfo;

public interface Updater {

	abstract public void add(WebOSInfo info);

}
