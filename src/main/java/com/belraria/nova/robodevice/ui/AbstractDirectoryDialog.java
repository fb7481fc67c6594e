/*
 * Base for modal dialogs that ask for an output directory. The field starts with the frame's
 * working directory and can be edited by typing or through a Browse button limited to directories.
 * Subclasses supply okAction and read the choice with getDirectory; cancel only hides the dialog.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.OkCancelPanel;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.Utility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractDirectoryDialog extends JDialog implements ActionListener, UIUtility.OKCancelAction{
	/**
	 * Parent of the message boxes these dialogs show, and holder of the shared working directory.
	 */
	protected final FrameWorkingDircetory frame;
	private JTextField dirField;
	
	protected AbstractDirectoryDialog(FrameWorkingDircetory frame){
		super(frame);
		setModal(true);
		this.frame=frame;
		dirField=UIUtility.getFieldWithEnterKeyListener(this);
		dirField.setText(Utility.getCanonicalPath(frame.getWorkingDirectory()));
		JPanel panel=RoboUIUtility.getFileBrowsePanel(frame, "Directory", dirField, "Directory", true, false);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(new OkCancelPanel(this), BorderLayout.SOUTH);
		setSize(350,100);
	}

	public void actionPerformed(ActionEvent e) {
		// Shows this dialog centred over the frame, so an instance can serve as the listener of a
		// button or menu item.
		UIUtility.showInCenter(frame, this);
	}

	public void cancelAction() {
		this.setVisible(false);
	}
	
	/**
	 * Returns null after showing a message when the field is blank, or when it names no directory
	 * or one that cannot be written to; callers must check for null.
	 */
	protected File getDirectory(){
		// Leading and trailing spaces are trimmed before the path is checked.
		String text=dirField.getText().trim();
		if(text.length()==0){
			new MessageDialog(frame, "Directory is missing", true);
			return null;
		}
		File dir=new File(text);
		if(!dir.isDirectory()||!dir.canWrite()){
			new MessageDialog(frame, "Cannot write to directory: "+Utility.getCanonicalPath(dir), true);
			return null;
		}
		return dir;
	}
}
