/*
 * Fetches the browser server's stats from a device through one shared collector aimed at that
 * service's getStats method, and parses the reply into a BrowserServerStat.
 */
package com.belraria.automation.webosinfo;

import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

public class BrowserServerStatCollector extends AbstractLunaStatCollector {

	public static BrowserServerStat collect(INovacomDevice novacom) throws IOException, NovacomException {
		return new BrowserServerStat(INSTANCE.get(novacom));
	}

	private static final BrowserServerStatCollector INSTANCE = new BrowserServerStatCollector();

	private BrowserServerStatCollector() {
		super("palm://com.belraria.browserServer");
	}

}
