/*
 * Swing table model that takes its column names and classes from an array of ColumnObject
 * descriptors, while subclasses hold the rows, filling them in update and reading cells in
 * getValue.
 */
package com.belraria.automation.webosinfo;

import javax.swing.table.AbstractTableModel;

public abstract class WebOSTableModel extends AbstractTableModel {

    /**
     * Describes one column: name and cls feed getColumnName and getColumnClass, and defaultValue
     * is what a cell shows when reading it fails.
     */
    public abstract static class ColumnObject<P, R> {
        private final Class<?> cls;
        private final String name;
        private final Object defaultValue;
        public Object getDefaultValue() {
            return defaultValue;
        }
        public ColumnObject(String name, Class<?> cls, Object defaultValue) {
            this.name = name;
            this.cls = cls;
            this.defaultValue = defaultValue;
        }
        public abstract R get(P item);

    }

    protected ColumnObject[] columns;

    protected WebOSTableModel(ColumnObject[] columns) {
        this.columns = columns;
    }

    protected abstract Object getValue(int rowIndex, int columnIndex);

    public abstract void update(WebOSInfo webOSInfo);

    public int getColumnCount() {
        return columns.length;
    }
    public Class<?> getColumnClass(int columnIndex) {
        return columns[columnIndex].cls;
    }

    public String getColumnName(int columnIndex) {
        return columns[columnIndex].name;
    }

    /**
     * Any exception from getValue becomes the column's default value, so a cell that a subclass
     * cannot fill shows that value and the exception does not reach the table.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            return getValue(rowIndex, columnIndex);
        } catch (Exception exc) {
            return columns[columnIndex].getDefaultValue();
        }
    }

}
