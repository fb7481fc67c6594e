/*
 * Opens a Swing window that charts resource data streamed from a device through a
 * NovacomDataRelay. The constructor installs the collector script over the relay's Novacom
 * connection, registers this monitor as a relay listener and starts the relay. show then builds
 * the frame with per-app tabs first, then a System tab, then an Applications table, each
 * registered in the inherited updaters list. exit stops the relay, may delete its data directory
 * after asking, and ends the JVM.
 */
package com.belraria.automation.worm;

import com.belraria.automation.plot.AbstractWebOSMonitor;
import com.belraria.automation.plot.GraphOption;
import com.belraria.automation.plot.LunaStatGraph;
import com.belraria.automation.plot.SystemCPUGraph;
import com.belraria.automation.plot.WebOSInfoGraph;
import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.NameFilter;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.webosinfo.LunaStatTable;
import com.belraria.automation.webosinfo.NovacomDataRelay;
import com.belraria.automation.webosinfo.StatusCollector;
import com.belraria.nova.robodevice.ui.FrameWorkingDircetory;
import com.belraria.novacom.NovacomException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class WebOSResourceMonitor extends AbstractWebOSMonitor
{
	private static final String[] FILTERS = { "com.belraria." };

	private NovacomDataRelay relay;

	private static final String TITLE = "Palm WebOS Resource Monitor";

	private FrameWorkingDircetory frame;
	private JTabbedPane rootPanel;

	/**
	 * A NovacomException from script installation is rethrown as an IOException built from its
	 * text. The relay starts only after this monitor is registered as its listener.
	 */
	public WebOSResourceMonitor(NovacomDataRelay relay) throws IOException
	{
		super(
						new GraphOption(false, false, 1000f, "seconds"),
						true,
						new NameFilter(FILTERS));
		this.relay = relay;
		try
		{
			StatusCollector.installScript(relay.getNovacom());
		}
		catch (NovacomException e)
		{
			throw new IOException(e.toString());
		}
		relay.addListener(this);
		relay.start();
	}

	/**
	 * Returns true for any frame without showing a dialog.
	 */
	@Override
	public boolean exitDialog(JFrame frame)
	{
		return true;
	}

	/**
	 * Assigns rootPanel before addApplications runs, since that method inserts tabs into it. The
	 * table receives the same includeApps collection that was just filled.
	 */
	private JComponent createMainPanel(String[] names)
	{

		rootPanel = new JTabbedPane();

		// App tabs go first, then System, then Applications. The apps given are monitored, so the
		// table and the nodes diff keep them, as for apps added later.
		includeApps.addAll(Arrays.asList(names));
		List<NamedPanel> apps = createLunaStatGraphs(names);
		addApplications(apps);

		addSystemTab(rootPanel);

		LunaStatTable lunaStatTable = new LunaStatTable(lunaStatFilter, includeApps);
		updaters.add(lunaStatTable);
		rootPanel.addTab("Applications", new JScrollPane(lunaStatTable));

		return rootPanel;

	}

	/**
	 * Each graph is registered in updaters, then both are stacked in one vertical split pane.
	 */
	private void addSystemTab(JTabbedPane rootPanel)
	{
		WebOSInfoGraph[] graphs =
		{
			new SystemCPUGraph(option),
			LunaStatGraph.createJavaScriptHeapGraph(option)
		};

		for (WebOSInfoGraph graph : graphs)
		{
			updaters.add(graph);
		}
		JSplitPane gp = UIUtility.createVerticalSplitePanel(graphs);
		gp.setBackground(Color.LIGHT_GRAY.brighter());
		rootPanel.addTab("System", gp);
	}

	public void show(String[] names)
	{
		this.frame = createFrame(TITLE);

		frame.setLayout(new BorderLayout());
		JPanel bp = UIUtility.getFlowPanel(BorderFactory.createEtchedBorder());
		JButton button = new JButton("Force JavaScript GC");
		button.addActionListener(this.getGCAction(relay));
		bp.add(button);

		frame.add(createMainPanel(names), BorderLayout.CENTER);
		frame.add(bp, BorderLayout.SOUTH);
		frame.setVisible(true);

		// With an empty names array there are no app tabs, so addAppsToMonitor is called once the
		// frame is visible.
		if (names == null || names.length == 0)
		{
			addAppsToMonitor(frame);
		}
	}

	/**
	 * Stops the relay and offers to delete its data directory, logging any delete failure. It ends
	 * the JVM with status 0 on every path.
	 */
	@Override
	protected void exit()
	{
		if (relay != null)
		{
			relay.stop();
			if (relay.getDataDirectory() != null)
			{				
				File dataDirectory = relay.getDataDirectory();
				MessageDialog messageDialog = new MessageDialog(frame, "Delete Data Directory " + Utility.getCanonicalPath(dataDirectory), false);
				if (messageDialog.answer){	
					try{
						Utility.recursiveDelete(dataDirectory);
					} catch (IOException e)	{
						Utility.log(e);
					}
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Inserts from last to first at index 0, so the list order survives ahead of the existing
	 * tabs: [A, B, C] inserts C, then B, then A, giving A, B, C. The first tab is then selected. A
	 * null or empty list changes nothing.
	 */
	@Override
	protected void addApplications(List<NamedPanel> namedPanels)
	{
		if (namedPanels != null && namedPanels.size() > 0)
		{
			for (int i = namedPanels.size() - 1; i >= 0; i--)
			{
				NamedPanel namedPanel = namedPanels.get(i);
				String name = namedPanel.getKey();
				rootPanel.insertTab(name, null, namedPanel.getValue(), name, 0);
			}
			rootPanel.setSelectedIndex(0);
		}
	}
}
