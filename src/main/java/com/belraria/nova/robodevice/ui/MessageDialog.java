/*
 * A modal dialog that shows a message or component with an OK button and, unless okOnly is set, a
 * Cancel button. Either button hides the dialog and records the choice, which isOK then returns.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MultiLineLabel;
import com.belraria.automation.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MessageDialog extends JDialog implements UIUtility.OKCancelAction{

	public MessageDialog(JFrame owner, String message, boolean okOnly){
		this(owner, new MultiLineLabel(message), okOnly);
	}
	
	public MessageDialog(JFrame owner, JComponent component, boolean okOnly){
		super(owner);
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
		if(!okOnly){
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelAction();
				}
			});
			cancel.addKeyListener(UIUtility.getEnterKeyAdapater(this, false));
			bp.add(cancel);
		}
		add(bp, BorderLayout.SOUTH);
		pack();
		// Focus and the Enter key handler are attached to OK after pack. The width is then padded
		// by 20 pixels before the dialog is centred on the owner.
		ok.requestFocusInWindow();
		ok.addKeyListener(UIUtility.getEnterKeyAdapater(this));
		setSize(getSize().width + 20, getSize().height);
		UIUtility.showInCenter(owner, this);
	}
	
	/**
	 * Returns true only after okAction has run. It returns false after cancelAction or if neither
	 * has run.
	 */
	public boolean isOK() {
		return answer;
	}

	public void okAction() {
		answer = true;
		this.setVisible(false);
	}

	public void cancelAction() {
		answer = false;
		this.setVisible(false);
	}

	public boolean answer;
	
}
