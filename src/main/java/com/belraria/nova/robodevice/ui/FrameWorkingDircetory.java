/*
 * Frame base class that requires subclasses to keep a current working directory, which this
 * package's dialogs and file choosers read and update.
 */
package com.belraria.nova.robodevice.ui;

import java.io.File;

import javax.swing.JFrame;

public abstract class FrameWorkingDircetory extends JFrame{
	public FrameWorkingDircetory() {}
	public FrameWorkingDircetory(String title) {
		super(title);
	}
	public abstract File getWorkingDirectory();
	public abstract void setWorkingDirectory(File dir);
}
