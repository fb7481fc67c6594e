package com.belraria.automation.ui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Label to support multi lines.
 */
public class MultiLineLabel extends JPanel {

	/** Max length (chars) of each line. */
	private final static int MAX_LEN = 80;

	/**
	 * Construct label.
	 * 
	 * @param text
	 *            Text.
	 */
	public MultiLineLabel(String text) {
		String wrapped = wrap(text);
		JLabel label = new JLabel(wrapped, SwingConstants.LEFT);
		label.setUI(new MultiLineLabelUI());
		setLayout(new FlowLayout());
		add(label);
	}

	/**
	 * Break text to reach max-length for each line.
	 * 
	 * @param text
	 *            Text.
	 * @return Wrapped text.
	 */
	static String wrap(String text) {
		// Text under 80 chars fits on one line and is returned unchanged.
		if (text.length() < MAX_LEN)
			return text;

		String[] chunks = text.split(" ");
		boolean first = true;
		int size = 0;
		StringBuffer buffer = new StringBuffer();

		for (String chunk : chunks) {
			// Resets the count so the next chunk starts a fresh line.
			if (chunk.endsWith("\n")) { // Declared new-line
				if (size > 0)
					buffer.append(' '); // Separator from the word before
				buffer.append(chunk);
				size = 0;
				continue;
			}
			
			// A chunk longer than 80 chars still goes whole onto its own line. Example: at size
			// 75, a 5-char chunk and its separating space give 81 > 80, so it starts a new line.
			if (size > 0 && size + 1 + chunk.length() > MAX_LEN) { // Needs new-line
				buffer.append('\n'); // New-line
				size = 0; // reset line length
			} else if (first) { // No separator before the first chunk
				first = false;
			} else {
				buffer.append(' ');
				size++; // The separator counts too
			}
			
			buffer.append(chunk);
			size += chunk.length();
		}

		return buffer.toString();
	}
}
