/*
 * Swing table tied to a WebOSTableModel: add passes each snapshot to the model's update and then
 * tells the table that every row may have changed.
 */
package com.belraria.automation.webosinfo;

import javax.swing.JTable;

public abstract class WebOSTable extends JTable implements Updater {
    private final WebOSTableModel model;
    public WebOSTable(WebOSTableModel model) {
        this.model = model;
        setModel(model);
    }
    public void add(WebOSInfo webOSInfo) {
        model.update(webOSInfo);
        model.fireTableDataChanged();

    }

}
