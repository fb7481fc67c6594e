/*
 * Modal dialog that reads a comma-separated list of names. After it closes, getNames returns the
 * distinct names on OK, or null on cancel.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.OkCancelPanel;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.StringUtility;

import java.awt.BorderLayout;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ProcessNameDialog extends JDialog implements UIUtility.OKCancelAction{
	private String[] names;
	private JTextField field;
	private JFrame frame;
	
	public ProcessNameDialog(JFrame frame, String label){
		super(frame);
		setModal(true);
		this.frame=frame;
		field=UIUtility.getFieldWithEnterKeyListener(this);
		setLayout(new BorderLayout());
		add(UIUtility.createGridPanel(new JComponent[]{
				new JLabel(label+" Names (separated by comma)"),
				field
		}), BorderLayout.CENTER);
		add(new OkCancelPanel(this), BorderLayout.SOUTH);
		setSize(350,115);
	}
	public void cancelAction() {
		// Cleared so a caller reusing the dialog cannot see names from an earlier OK.
		names=null;
		this.setVisible(false);
	}
	public void okAction() {
		String text=field.getText();
		// Empty input keeps the dialog open with a message, and names keeps its previous value.
		if(StringUtility.nullOrEmpty(text)){
			new MessageDialog(frame, "No names specified", true);
			return;
		}
		names=processElement(text);
		this.setVisible(false);
	}
	public String[] getNames(){
		return names;
	}

	public static String[] processElement(String apps){
		// LinkedHashSet drops repeats but keeps first-seen order: if split gives a, b, a, the
		// result is a, b.
		Set<String> appList=new LinkedHashSet<String>();
		if(apps!=null){
			for(String item: StringUtility.split(apps, ','))
				appList.add(item);
		}
		return StringUtility.toArray(appList);	
	}
}
