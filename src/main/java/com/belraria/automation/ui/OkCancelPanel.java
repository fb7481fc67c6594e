package com.belraria.automation.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * OK and Cancel buttons that call the action's okAction and cancelAction, by click or by Enter on
 * the button. The panel never hides the dialog itself; the action decides.
 */
public class OkCancelPanel extends JPanel {

    public OkCancelPanel(final UIUtility.OKCancelAction action) {
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.okAction();
            }
        });
        ok.addKeyListener(UIUtility.getEnterKeyAdapater(action));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.cancelAction();
            }
        });
        cancel.addKeyListener(UIUtility.getEnterKeyAdapater(action, false));
        add(ok);
        add(cancel);
    }
}
