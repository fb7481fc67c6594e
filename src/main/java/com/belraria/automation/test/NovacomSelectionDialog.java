/*
 * Modal Swing dialog that shows the given Novacom devices in a single-selection list and records
 * the one the user confirms. Each row is a wrapper whose toString builds a label from the device's
 * machine name and its serial number, read over a fresh connection through the controller. The OK
 * and Cancel buttons call okAction or cancelAction, which store the choice (or null) and hide the
 * dialog. getSelectedDevice then returns that choice, and the caller reads it once the dialog has
 * closed.
 */
package com.belraria.automation.test;

import com.belraria.automation.ui.OkCancelPanel;
import com.belraria.automation.ui.UIUtility;
import com.belraria.novacom.INovacomController;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovaDeviceInfo;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class NovacomSelectionDialog extends JDialog implements UIUtility.OKCancelAction {

    /**
     * Stays null until OK is pressed with a row selected, and is set back to null by Cancel.
     */
    private NovaDeviceInfo device;
    private JList list;
    private INovacomController controller;
    private static final int WIDTH = 350;
    private static final int HEIGHT = 250;
    
    public NovacomSelectionDialog(INovacomController controller, NovaDeviceInfo[] deviceList) {
        super();
        setModal(true);
        setTitle("Select a device");
        this.controller = controller;
        // The wrappers keep the order of deviceList, so row i of the list is deviceList[i].
        NovaDeviceInfoWrapper[] devices = new NovaDeviceInfoWrapper[deviceList.length];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new NovaDeviceInfoWrapper(deviceList[i]);
        }
        list = new JList(devices);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(new OkCancelPanel(this), BorderLayout.SOUTH);
        setSize(WIDTH, HEIGHT);
        UIUtility.showInCenter(this);
    }
    
    /**
     * List entry that pairs a device with its display label, so the JList can paint the label
     * while okAction gets back the original NovaDeviceInfo.
     */
    private class NovaDeviceInfoWrapper {
        
        private NovaDeviceInfo info;
        private String label;
        
        NovaDeviceInfoWrapper(NovaDeviceInfo info) {
            this.info = info;
        }
        
        public String toString() {
            // The list asks for the label at each paint; it is made once.
            if (label != null) {
                return label;
            }
            String machineName = info.getMachineName();
            // Keeps only the part before the first hyphen, so "abc-01" becomes "abc". A name that
            // starts with a hyphen or has none is kept whole.
            int idx = machineName.indexOf('-');
            if (idx > 0) {
                machineName = machineName.substring(0, idx);
            }
            StringBuffer buffer = new StringBuffer();
            NovacomUtility.toProduceName(machineName, buffer);
            String id = info.getUIDString();
            try {
                // The label opens one connection to read the serial number. If that fails for any
                // reason, the label falls back to the bare UID.
                INovacomDevice device = controller.connectToDevice(info);
                // With serial "S1" and UID "U1" the id becomes "S1 ( U1)".
                id = NovacomUtility.getSerialNumber(device) + " ( " + id + ")";
            } catch (Exception e) {
                //too bad
            }
            label = buffer.append(id).toString();
            return label;
        }
    }
    
    public NovaDeviceInfo getSelectedDevice() {
        return device;
    }
    
    public void cancelAction() {
        device = null;
        setVisible(false);
    }
    
    public void okAction() {
        // If no row is selected, OK does nothing and the dialog stays open.
        NovaDeviceInfoWrapper selected = (NovaDeviceInfoWrapper) list.getSelectedValue();
        if (selected != null) {
            device = selected.info;
            setVisible(false);
        }
    }
}
