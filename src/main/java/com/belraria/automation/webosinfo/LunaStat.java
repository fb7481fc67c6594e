/*
 * Wraps a Luna statistics JSON object, built either directly from JSON or from a stream that the
 * parent class converts. It also exposes a UrlCounters view created over this instance.
 */
package com.belraria.automation.webosinfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class LunaStat extends AbstractLunaStat {

	public static final String FILE_NAME = "LunaStats";

	private final UrlCounters urlCounters = new UrlCounters(this);


	public LunaStat(final InputStream is) throws IOException {
		this(convertToJSON(is));
	}


	public LunaStat(final JSONObject object) throws IOException {
		super(object);
	}

	public UrlCounters getUrlCounters() {
		return urlCounters;
	}
}
