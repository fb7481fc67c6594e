/*
 * Paints a JLabel's text as a stack of lines and reports a preferred size that fits them. Both
 * paint and getPreferredSize split the text through lines, so the drawn block and the reported
 * size always agree on the line count.
 */
package com.belraria.automation.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that paints the text split at '\n', one line under the other.
 */
public class MultiLineLabelUI extends BasicLabelUI {

	private static String[] lines(JComponent c) {
		String text = ((JLabel) c).getText();
		// The -1 limit keeps trailing empty strings, so "a\n" gives two lines and leaves room for
		// a blank last line. Null text gives no lines, which makes the size just the insets.
		return text == null ? new String[0] : text.split("\n", -1);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		FontMetrics fm = g.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		g.setColor(c.getForeground());
		// drawString takes a baseline, so the first line sits one ascent below the top inset and
		// each later line sits one font height lower.
		int y = insets.top + fm.getAscent();
		for (String line : lines(c)) {
			g.drawString(line, insets.left, y);
			y += fm.getHeight();
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		String[] lines = lines(c);
		int width = 0;
		for (String line : lines)
			width = Math.max(width, fm.stringWidth(line));
		return new Dimension(width + insets.left + insets.right, lines.length * fm.getHeight()
				+ insets.top + insets.bottom);
	}
}
