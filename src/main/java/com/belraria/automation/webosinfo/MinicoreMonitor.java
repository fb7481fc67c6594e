/*
 * A minicore monitor that watches every directory in NovacomUtility.VAR_MINICORES plus
 * /var/javaoom/.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.test.NovacomUtility;

public class MinicoreMonitor extends LSMinicoreMonitor {

	public MinicoreMonitor() {
		for (String directory : NovacomUtility.VAR_MINICORES) {
			addDirectory(directory);
		}
		addDirectory("/var/javaoom/");
	}
}
