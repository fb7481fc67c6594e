/*
 * Parses the browser server's stats report; numOfURLs counts every document with an appId,
 * including several that share a name.
 */
package com.belraria.automation.webosinfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class BrowserServerStat extends AbstractLunaStat {

	public static final String FILE_NAME = "BrowserServerStats";

	public BrowserServerStat(InputStream is) throws IOException {
		super(is);
	}

	public BrowserServerStat(JSONObject json) throws IOException {
		super(json);
	}

	public int numOfURLs() {
		return getList().length;
	}

}
