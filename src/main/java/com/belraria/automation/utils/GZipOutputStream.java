package com.belraria.automation.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP Output Stream that supports set compression level.
 */
public class GZipOutputStream extends GZIPOutputStream {

	/**
	 * Construct output stream with best compression level.
	 * 
	 * @param os
	 *            OutputStream.
	 * @exception IOException
	 *                If IO Error occurs.
	 */
	public GZipOutputStream(OutputStream os) throws IOException {
		super(os);
		// def is the inherited Deflater; the level covers all data because nothing has been
		// compressed yet.
		def.setLevel(Deflater.BEST_COMPRESSION);
	}
}
