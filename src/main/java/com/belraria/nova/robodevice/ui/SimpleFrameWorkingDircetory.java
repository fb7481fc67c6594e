/*
 * Frame whose working directory is a plain field: it starts as "." and is replaced by whatever
 * setWorkingDirectory receives.
 */
package com.belraria.nova.robodevice.ui;

import java.io.File;

public class SimpleFrameWorkingDircetory extends FrameWorkingDircetory {
	private File workDir;
	public SimpleFrameWorkingDircetory(String title){
		super(title);
		workDir=new File(".");
	}
	@Override
	public File getWorkingDirectory() {
		return workDir;
	}
	@Override
	public void setWorkingDirectory(File dir) {
		workDir=dir;
	}
}
