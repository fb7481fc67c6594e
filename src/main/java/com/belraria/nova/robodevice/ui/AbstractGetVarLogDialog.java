/*
 * Lets the user choose a directory and saves var_log.tar.gz there through the subclass's download.
 * The saved path, or any exception from download, is reported in a message box.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.NovacomException;

import java.io.File;
import java.io.IOException;

public abstract class AbstractGetVarLogDialog extends AbstractDirectoryDialog{
	
	protected AbstractGetVarLogDialog(FrameWorkingDircetory frame){
		super(frame);
	}
	
	protected abstract File download(File gzip) throws IOException, NovacomException;
	
	public void okAction() {
		File gzip=getFile();
		if(gzip==null)
			return;
		// The dialog is hidden before download starts; a null result from download shows no
		// message.
		this.setVisible(false);
		try{
			File file=download(gzip);
			if(file!=null){
				new MessageDialog(frame, "File is saved to "+Utility.getCanonicalPath(file), true);
			}
		}catch(Exception e){
			new MessageDialog(frame, e.toString(), true);
		}
	}
	
	protected File getFile(){
		File dir=getDirectory();
		if(dir==null)
			return null;
		File gzip=new File(dir, "var_log.tar.gz");
		if(gzip.exists()&&!gzip.canWrite()){
			new MessageDialog(frame, "Can't write to file: "+Utility.getCanonicalPath(gzip), true);
			return null;
		}
		// Records the chosen directory as the frame's working directory, so later dialogs and file
		// choosers open there.
		frame.setWorkingDirectory(gzip.getParentFile());
		return gzip;
	}	
}
