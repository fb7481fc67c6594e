package com.belraria.automation.utils;

import java.io.PrintWriter;
import java.util.Map;

/**
 * HTML Writer.
 */
public class HTMLWriter extends XMLWriter {

	/**
	 * Construct HTML writer.
	 * 
	 * @param pw
	 *            PrintWriter.
	 * @param title
	 *            Title (optional).
	 * @param metas
	 *            Attributes of the HEAD/META element as name-value pairs
	 *            (optional).
	 */
	public HTMLWriter(PrintWriter pw, String title, String[][] metas) {
		// Writes the html root, then a head holding one meta element with all pairs and an
		// optional title, and leaves body open for the caller's content.
		super(pw, "html", true);

		openElement("head");

		if (metas != null) {
			openElement("meta", metas);
			closeElement();
		}

		if (!StringUtility.nullOrEmpty(title))
			textElement("title", title);

		closeElement();

		openElement("body");
	}

	/**
	 * Construct HTML writer.
	 * 
	 * @param pw
	 *            PrintWriter.
	 * @param title
	 *            Title (optional).
	 * @param metas
	 *            Attributes of the HEAD/META element as name-value pairs
	 *            (optional).
	 * @param bodyAtts
	 *            Attributes for the body element.
	 */
	public HTMLWriter(PrintWriter pw, String title, String[][] metas,
			Map<String, String> bodyAtts) {

		super(pw, "html", true);

		openElement("head");

		if (metas != null) {
			openElement("meta", metas);
			closeElement();
		}

		if (!StringUtility.nullOrEmpty(title))
			textElement("title", title);

		closeElement();

		// Same head as the other constructor; only the body attributes differ.
		openElement("body", bodyAtts);
	}
}
