/*
 * Opens a classpath resource relative to this class's package, throwing an IOException that names
 * it when it is missing.
 */
package com.belraria.nova.robodevice.setup;

import java.io.IOException;
import java.io.InputStream;

public abstract class FileService {
	public static InputStream get(String name) throws IOException {
		InputStream is = FileService.class.getResourceAsStream(name);
		if (is == null)
			throw new IOException("Can't find " + name);
		return is;
	}
}
