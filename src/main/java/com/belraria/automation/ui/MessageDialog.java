/*
 * Shows a modal dialog holding a message or component, with an Ok button and, unless okOnly, a
 * Cancel button. Buttons and Enter keys all route into okAction or cancelAction, which record the
 * answer and hide the dialog.
 */
package com.belraria.automation.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog to show confirmation or alert.
 */
public class MessageDialog extends JDialog implements UIUtility.OKCancelAction {

	/**
	 * Starts false and stays false if the window is closed without a button.
	 */
	public boolean answer;

	public MessageDialog(final JFrame frame, String message, boolean okOnly) {
		this(frame, new MultiLineLabel(message), okOnly);
	}

	public MessageDialog(final JFrame frame, JComponent component, boolean okOnly) {
		super(frame);

		setModal(true);
		setLayout(new BorderLayout());

		add(component, BorderLayout.CENTER);

		JPanel bp = UIUtility.createFlowPanel();
		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});

		bp.add(ok);

		if (!okOnly) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelAction();
				}
			});
			// Enter while Cancel has focus cancels instead of confirming.
			cancel.addKeyListener(UIUtility.getEnterKeyAdapater(this, false));
			bp.add(cancel);
		}

		add(bp, BorderLayout.SOUTH);
		pack();
		ok.requestFocusInWindow();
		ok.addKeyListener(UIUtility.getEnterKeyAdapater(this));
		// Adds 20 pixels of width to the packed size.
		setSize(getSize().width + 20, getSize().height);

		// Because the dialog is modal, this blocks the constructor until a button hides it, so
		// callers read isOK after construction returns.
		UIUtility.showInCenter(frame, this);
	}

	public boolean isOK() {
		return answer;
	}

	public void okAction() {
		answer = true;
		setVisible(false);
	}

	public void cancelAction() {
		answer = false;
		setVisible(false);
	}
}
