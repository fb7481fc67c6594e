/*
 * A modal dialog that shows a block of plain text in a white text area that takes no typing, with
 * an OK button that hides the dialog. Subclasses build it with the owning frame and then call load
 * to fill in the text. The font is taken from that frame at load time.
 */
package com.belraria.automation.plot;

import com.belraria.automation.ui.UIUtility;
import com.belraria.nova.robodevice.ui.FrameWorkingDircetory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class AbstractBuildInfoDialog extends JDialog {
	protected FrameWorkingDircetory frame;
	private JTextArea info;
	public AbstractBuildInfoDialog(FrameWorkingDircetory frame) {
		super(frame);
		this.frame = frame;
		// Because the dialog is modal, showing it blocks the caller until OK hides it.
		setModal(true);
		setTitle("Device Build Information");
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding rather than disposing keeps the instance usable, so load and show can be
				// called on it again.
				setVisible(false);

			}
		});
		info = new JTextArea();
		info.setBackground(Color.WHITE);
		// empty input map keeps the text area read-only
		info.setInputMap(JTextArea.WHEN_FOCUSED, new InputMap() {

			@Override
			public KeyStroke[] allKeys() {
				return new KeyStroke[0];
			}

			@Override
			public Object get(KeyStroke keyStroke) {
				// Every keystroke resolves to no action key, so no edit action is looked up while
				// the area has focus.
				return null;
			}

			@Override
			public KeyStroke[] keys() {
				return new KeyStroke[0];
			}

			@Override
			public void put(KeyStroke keyStroke, Object actionMapKey) {
				// no action

			}

		});
		JPanel panel = UIUtility.getFlowPanel(BorderFactory
				.createEmptyBorder(4, 4, 4, 4));
		panel.setBackground(Color.WHITE);
		panel.add(info);

		JPanel bp = UIUtility.createFlowPanel();
		bp.add(ok);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
		setSize(300, 210);
	}

	protected void load(String text) {
		// The bold font is derived from the frame each time load runs, so it follows the frame's
		// current font rather than the one in effect at construction.
		info.setFont(frame.getFont().deriveFont(Font.BOLD));
		info.setText(text);

	}
}
