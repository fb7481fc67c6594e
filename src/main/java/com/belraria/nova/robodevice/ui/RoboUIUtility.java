/*
 * Static Swing helpers for the window icon and for file choosers limited to directories or .robo
 * scripts. Also builds a Browse button and a labelled path panel tied to a frame's working
 * directory, and a painter that shades everything outside a rectangle.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.common.RoboDeviceConstants;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public abstract class RoboUIUtility {
	private RoboUIUtility(){}
	
	public static void setIcon(JFrame frame){
		try {
			// The icon is looked up next to this class; if it is missing or unreadable, the frame
			// keeps its default icon.
			InputStream is = RoboUIUtility.class.getResourceAsStream("robodevice_icon.png");
			if (is != null)
				try {
					frame.setIconImage(ImageIO.read(is));
				} finally {
					Utility.close(is);
				}
		} catch (IOException e) {
			// ignored
		}
	}

	public static JFileChooser getFileChooser(File workingDirectory, String title, boolean directoryOnly, boolean useRoboFilter){
		JFileChooser fileChooser=new JFileChooser(workingDirectory);
		fileChooser.setDialogTitle(title);
		if(directoryOnly)
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		if(useRoboFilter)
			fileChooser.setFileFilter(RoboFileFilter);
		return fileChooser;
	}
	
	/**
	 * Directories pass so the user can navigate into them; other files pass only if their name
	 * ends with .robo, which is case-sensitive.
	 */
	static final FileFilter RoboFileFilter=new FileFilter(){

		@Override
		public boolean accept(File f) {
			return f.isDirectory()||
				f.getName().endsWith(".robo");
		}

		@Override
		public String getDescription() {
			return "Robodevice script";
		}};
		
	public static File addExtension(File selectedFile){
		// Appends .robo only when it is missing: "test" becomes "test.robo" in the same parent,
		// while "test.robo" is returned unchanged.
		return selectedFile.getName().endsWith(".robo")?
				selectedFile : new File(selectedFile.getParentFile(), 
						selectedFile.getName()+".robo");
	}

	public static void highlight(Graphics graphics, Dimension size, int x, int y, int width, int height){
		graphics.setColor(RoboDeviceConstants.HIGHTLIGHT_COLOR);
		final int SW=size.width, SH=size.height;
		// Fills four bands around the rectangle and leaves the rectangle itself unpainted. With
		// size 100x50 and x=10, y=5, width=20, height=10, it fills rows 0..5, rows 15..50, and
		// columns 0..10 and 30..100 across rows 5..15.
		graphics.fillRect(0, 0, SW, y);
		graphics.fillRect(0, y+height, SW, SH-y-height);
		graphics.fillRect(0, y, x, height);
		graphics.fillRect(x+width, y, SW-x-width, height);
	}
	
	public static JButton getFileBrowserButton(final FrameWorkingDircetory frame, final JTextField fileNameField, final String title, final boolean directoryOnly, final boolean useRoboFilter){
		JButton browse=new JButton("Browse");		
		browse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the frame's working directory as it is at click time, not
				// as it was when the button was built.
				JFileChooser fileChoose=getFileChooser(frame.getWorkingDirectory(), title, directoryOnly, useRoboFilter);
				int result=fileChoose.showOpenDialog(frame);
				if(result==JFileChooser.APPROVE_OPTION){
					File selectedFile=fileChoose.getSelectedFile();
					if(selectedFile==null)
						return;
					if(useRoboFilter)
						selectedFile=addExtension(selectedFile);
					fileNameField.setText(Utility.getCanonicalPath(selectedFile));
					fileNameField.requestFocusInWindow();
				}
		}});
		return browse;
	}
	
	public static JPanel getFileBrowsePanel(FrameWorkingDircetory frame, String label, JTextField textField, String title, boolean directoryOnly, boolean useRoboFilter){
		JButton browse=getFileBrowserButton(frame, textField, title, directoryOnly, useRoboFilter);
		JPanel jp=new JPanel();
		jp.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.fill=GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=0;
		jp.add(new JLabel(label), c);
		
		c.fill=GridBagConstraints.HORIZONTAL;
		// The text field takes most of the extra width in row 1 and the button the rest; the label
		// sits alone in row 0.
		c.weightx=.85;
		c.gridx=0;
		c.gridy=1;
		jp.add(textField, c);
		
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weightx=.15;
		c.gridx=1;
		c.gridy=1;
		jp.add(browse, c);
		return jp;
	}
}
