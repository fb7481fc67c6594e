/*
 * Small message dialog, non-modal by default, shown centred over a frame and later hidden by
 * seekAndHide.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MultiLineLabel;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.Timer;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WaitDialog extends JDialog{
	/**
	 * Set by show so that seekAndHide hides the dialog only after it has been requested; it is
	 * atomic so the two methods can run on different threads.
	 */
	private AtomicBoolean shown=new AtomicBoolean(false);
	
	public WaitDialog(JFrame frame, String msg){
		this(false, frame, msg);
	}
	
	public WaitDialog(boolean modal, JFrame frame, String msg){
		super(frame);
		setModal(modal);
		JPanel flowPanel=UIUtility.createFlowPanel();
		flowPanel.add(new MultiLineLabel(msg));
		setLayout(new BorderLayout());
		add(flowPanel, BorderLayout.CENTER);
		setSize(250,60);
	}
	
	public void show(JFrame frame){
		shown.set(true);
		UIUtility.showInCenter(frame, this);
	}
	
	public void seekAndHide(){
		Timer timer=new Timer(1000,100);
		try{
			// Polls shown and pauses through timer.tick between checks; if the Timer throws
			// TimeoutException first, the method returns without hiding anything.
			while(true){
				if(shown.get()){
					setVisible(false);
					return;
				}
				timer.tick();
			}
		}catch(Timer.TimeoutException e){
			return;
		}
	}
}
