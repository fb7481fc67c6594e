/*
 * Presents one scene's ColumnData to a JTable: one row per build, the build number in column 0,
 * the scene total in column 1, and each later column holding the value stored under that column's
 * header. Null ColumnData gives a table with no rows and no columns.
 */
package com.belraria.nova.robodevice.plot.performance;

import com.belraria.automation.luna.performance.Data;
import com.belraria.automation.luna.performance.SceneData;
import com.belraria.automation.utils.StringUtility;

import javax.swing.table.AbstractTableModel;

class PerformanceTableModel extends AbstractTableModel {

    private static final PerformanceTableData.CellData[] CELL_DATA = new PerformanceTableData.CellData[0];
    private final String[] columnNames;
    private final PerformanceTableData.CellData[] data;

    PerformanceTableModel(PerformanceTableData.ColumnData data) {
        this.data = data == null ? CELL_DATA : data.getData();
        columnNames = data == null ? StringUtility.EMPTY_STRING_ARRAY : data.getNames();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    /**
     * Every column, the build number included, is declared Integer so the table renders all cells
     * as numbers.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Integer.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * A build without the scene, or a scene without a column's key, shows 0 rather than an empty
     * cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        final PerformanceTableData.CellData cellData = data[rowIndex];
        if (columnIndex == 0) {
            return cellData.getNumber();
        }
        final SceneData data = cellData.getData();
        if (data == null) {
            return 0;
        }
        if (columnIndex == 1) {
            return data.getTotal();
        }
        final String key = columnNames[columnIndex];
        final Data<Integer> value = data.get(key);
        if (value == null) {
            return 0;
        }
        return value.getValue();
    }

}
