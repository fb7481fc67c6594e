/*
 * Shows, in a modal dialog, how each named statistic changed between two WebOSInfo snapshots, one
 * row per name holding the last value minus the first. Subclasses choose which StatMap to read
 * from a snapshot through get, and turn each item into a name and a number through getValue. The
 * constructor calls getMap, which calls create, and the collection it returns feeds a table model
 * sorted by name.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.NameFilter;
import com.belraria.automation.webosinfo.StatMap;
import com.belraria.automation.webosinfo.WebOSInfo;
import com.belraria.automation.webosinfo.WebOSStat;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractDiffDialog<S> extends JDialog {
	
	protected AbstractDiffDialog(JFrame frame, WebOSInfo first, WebOSInfo last, String[] columnNames, NameFilter filters, Set<String> includeApps){
		super(frame);
		setModal(true);
		JTable table=new JTable();
		// getMap runs here, so the subclass's get and getValue are called before the subclass
		// constructor body has set any of its own fields.
		table.setModel(new Model(columnNames, getMap(first, last, filters, includeApps)));
		JButton ok=new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog; nothing here disposes it.
				setVisible(false);
			}});
		JPanel bp=UIUtility.createFlowPanel();
		bp.add(ok);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
		setSize(300,600);
	}
	
	private class Model extends AbstractTableModel{
		private String[] columnNames;
		private WebOSStat[] values;
		private Model (String[] columnNames, Collection<WebOSStat> values){
			this.columnNames=columnNames;
			this.values=values.toArray(new WebOSStat[0]);
			// Rows are ordered by String.compareTo on the name, so the order is case-sensitive.
			Arrays.sort(this.values, new Comparator<WebOSStat>(){
				public int compare(WebOSStat o1, WebOSStat o2) {
					return o1.getName().compareTo(o2.getName());
				}});
		}
		public int getColumnCount() {
			return 2;
		}
		public int getRowCount() {
			return values.length;
		}
		@Override
		public String getColumnName(int column){
			switch(column){
			case 0: return columnNames[0];
			case 1: return columnNames[1];
			}
			throw new IllegalArgumentException("Unknown index: "+column);
		}
		@Override
		public Class<?> getColumnClass(int columnIndex){
			switch(columnIndex){
			case 0: return String.class;
			case 1: return Integer.class;
			}
			throw new IllegalArgumentException("Unknown index: "+columnIndex);
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch(columnIndex){
			case 0: return values[rowIndex].getName();
			case 1: return values[rowIndex].getValue();
			}
			throw new IllegalArgumentException("Unknown index: "+columnIndex);
		}
	}
	
	private Collection<WebOSStat> getMap(WebOSInfo first, WebOSInfo last, NameFilter filters, Set<String> includeApps){
		TreeMap<String, WebOSStat> map;
		// A null snapshot on either side, or a null map from get, gives an empty table instead of
		// an error.
		if(first==null||last==null){
			map=new TreeMap<String, WebOSStat>();
		}else{
			StatMap<S> fd=get(first), ld=get(last);
			if(fd==null||ld==null){
				map=new TreeMap<String, WebOSStat>();
			}else{
				map=create(fd, ld, filters, includeApps);
			}
		}
		return map.values();
	}
	
	protected abstract StatMap<S> get(WebOSInfo info);
	
	protected abstract WebOSStat getValue(S item);
	
	private TreeMap<String, WebOSStat> create(StatMap<S> first, StatMap<S> last, NameFilter filters, Set<String> includeApps){
		TreeMap<String, WebOSStat> map=new TreeMap<String, WebOSStat>();
		Collection<S> stats=first.getAll();
		for(S firstData: stats){
			WebOSStat firstValue=getValue(firstData);
			String name=firstValue.getName();
			// A name is kept when it is in includeApps or filters.macth rejects it; includeApps is
			// tested first, so filters is consulted only for names outside that set.
			if(includeApps.contains(name)||
					!filters.macth(name)){
				S lastData=last.get(name);
				// Names missing from last are dropped, and names found only in last never appear;
				// for example, a first value of 100 and a last value of 130 give a row of 30.
				if(lastData!=null)
					map.put(name, new WebOSStat(name, 
							getValue(lastData).getValue().doubleValue()-
								firstValue.getValue().doubleValue()));
			}
		}
		return map;
	}
}
