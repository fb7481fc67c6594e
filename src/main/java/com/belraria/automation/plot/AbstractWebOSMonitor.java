/*
 * A base for a monitor window. Each device data sample it receives becomes a WebOSInfo, which is
 * passed to every registered Updater, such as the graphs. It builds the frame with File and Diff
 * menus, and can add a Device menu for logs, screenshots and build info. Applications the user
 * picks get stat graphs, which are added as updaters and handed to subclasses as named panels.
 * Closing asks for confirmation; afterwards the player may be shut down and the JVM exited,
 * depending on the exit flag and the shutdown control. The static startTime is time zero for every
 * plot.
 */
package com.belraria.automation.plot;

import com.belraria.automation.luna.service.LunaLogManager;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.NameFilter;
import com.belraria.automation.utils.Pair;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.webosinfo.AbstractWebOSDataRelay;
import com.belraria.automation.webosinfo.IPlayerShutdownControl;
import com.belraria.automation.webosinfo.IWebOSData;
import com.belraria.automation.webosinfo.IWebOSDataRelay;
import com.belraria.automation.webosinfo.NodesDiff;
import com.belraria.automation.webosinfo.Updater;
import com.belraria.automation.webosinfo.WebOSInfo;
import com.belraria.nova.robodevice.setup.FB2PPMService;
import com.belraria.nova.robodevice.ui.FrameWorkingDircetory;
import com.belraria.nova.robodevice.ui.ProcessNameDialog;
import com.belraria.nova.robodevice.ui.RoboUIUtility;
import com.belraria.nova.robodevice.ui.SimpleFrameWorkingDircetory;
import com.belraria.novacom.INovacomDevice;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;

public abstract class AbstractWebOSMonitor implements IWebOSDataRelay.Listener {
	/**
	 * This suffix is used by the var-log file filter and the suggested file name, and is appended
	 * when the chosen name lacks it.
	 */
	private static final String TAR_GZ = ".tar.gz";

	/**
	 * A value of -1 means unset. The first point plotted by any AbstractWebOSInfoPlot sets it, and
	 * being static it is shared by every monitor in the JVM.
	 */
	public static long startTime = -1;
	protected static final String FORCE_JAVA_SCRIPT_GC = "Force JavaScript GC";

	protected final GraphOption option;
	private IPlayerShutdownControl shutdownControl;
	protected final NameFilter lunaStatFilter;

	protected AbstractWebOSMonitor(GraphOption option, boolean exit,
			NameFilter filter) {
		super();
		this.exit = exit;
		this.lunaStatFilter = filter;
		this.option = option;
		// Because the list is synchronized, adding graphs and the array copy taken in update are
		// each done while holding the list's lock.
		this.updaters = Collections.synchronizedList(new ArrayList<Updater>());
	}

	/**
	 * Holds the application names the user has chosen to monitor; they are passed to the nodes
	 * diff, and the set drops repeats.
	 */
	protected final Set<String> includeApps = new HashSet<String>();
	protected final List<Updater> updaters;
	/**
	 * The first sample is kept as the baseline for the nodes diff, and currentWebOSMonData holds
	 * the latest sample.
	 */
	protected WebOSInfo firstWebOSMonData;
	protected WebOSInfo currentWebOSMonData;

	@Override
	public void update(IWebOSData data) {
		try {
			// If building the WebOSInfo throws, the sample is logged and skipped, and neither
			// stored sample changes.
			WebOSInfo webOSInfo = new WebOSInfo(data);
			if (firstWebOSMonData == null) {
				firstWebOSMonData = webOSInfo;
			}
			currentWebOSMonData = webOSInfo;
			// Looping over an array copy lets updaters be added while the loop runs without
			// disturbing the iteration.
			for (Updater updater : updaters.toArray(new Updater[0])) {
				updater.add(currentWebOSMonData);
			}
		} catch (IOException e) {
			Utility.log(e);
		}

	}

	private JMenu createDiffMenu(final SimpleFrameWorkingDircetory frame) {
		JMenu diff = new JMenu("Diff");
		JMenuItem nodeDiff = createNodeDiff(frame);
		diff.add(nodeDiff);
		// Subclass items are added after the built-in nodes diff item.
		addToDiffMenu(diff, frame);
		return diff;
	}

	protected void addToDiffMenu(JMenu diff, SimpleFrameWorkingDircetory frame) {
		// to be overridden

	}

	private JMenuItem createNodeDiff(final SimpleFrameWorkingDircetory frame) {
		JMenuItem nodeDiff = new JMenuItem("Nodes of Applications");
		nodeDiff.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// One sample is enough; in that case first and current are the same object.
				if (firstWebOSMonData != null && currentWebOSMonData != null) {
					UIUtility.showInCenter(frame, new NodesDiff(frame,
							firstWebOSMonData, currentWebOSMonData,
							lunaStatFilter, includeApps));
				} else {
					new MessageDialog(frame, "Not enough data point", true);
				}
			}
		});
		return nodeDiff;
	}

	/**
	 * The frame must already have a menu bar, because the Device menu is appended to it. Frames
	 * from createFrame have one, with File and Diff.
	 */
	protected void addDeviceMenu(final FrameWorkingDircetory frame,
			final INovacomDevice novacom, boolean addScreenShot) {
		JMenuBar menuBar = frame.getJMenuBar();
		JMenu deviceMenu = new JMenu("Device");

		JMenuItem varMenu = new JMenuItem("Get Var Logs ...");
		varMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				File varLog = getVarLogFile(frame, novacom);
				if (varLog != null) {
					// The suffix check ignores case, so "X.TAR.GZ" is kept, while "logs" becomes
					// its canonical path plus ".tar.gz".
					if (!varLog.getName().toLowerCase().endsWith(TAR_GZ)) {
						varLog = new File(
								Utility.getCanonicalPath(varLog) + TAR_GZ);
					}
					try {
						// Any failure is shown to the user as a full stack trace.
						LunaLogManager.getLogs(novacom, varLog);
					} catch (Exception exc) {
						new MessageDialog(frame, StringUtility.trace(exc), true);
					}
				}

			}

		});
		JMenuItem screenShot = new JMenuItem("Get Screenshot ...");
		screenShot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The converter is installed before the file is chosen, every time the item is
					// used.
					FB2PPMService.installFbtoppm(novacom);
					File screenShot = getScreenshotFile(frame, novacom);
					if (screenShot == null) {
						return;
					}
					if (!screenShot.getName().toLowerCase().endsWith(GIF)) {
						screenShot = new File(Utility
								.getCanonicalPath(screenShot) + GIF);
					}
					// saveScreenshot shows its own error dialog and returns false on failure, so
					// this message appears only on success.
					if (saveScreenshot(screenShot, frame, novacom)) {
						new MessageDialog(frame, "Screenshot saved to "
								+ Utility.getCanonicalPath(screenShot), true);
					}
				} catch (Exception exc) {
					new MessageDialog(frame, exc.toString(), true);
				}

			}

		});

		JMenuItem buildInfo = new JMenuItem("Get Build Info");
		buildInfo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The build file is read before the dialog is shown, on the same thread that
				// handles the menu click.
				BuildDialog dialog = new BuildDialog(frame, novacom);
				dialog.load();
				UIUtility.showInCenter(frame, dialog);
			}

		});
		// When included, the screenshot item comes first in the Device menu.
		if (addScreenShot) {
			deviceMenu.add(screenShot);
		}
		deviceMenu.add(varMenu);
		deviceMenu.add(buildInfo);
		menuBar.add(deviceMenu);
	}

	/**
	 * Shows the device's build information file as text; if reading it fails, the stack trace is
	 * shown instead.
	 */
	private static class BuildDialog extends AbstractBuildInfoDialog {
		private INovacomDevice novacom;

		protected BuildDialog(FrameWorkingDircetory frame, INovacomDevice novacom) {
			super(frame);
			this.novacom = novacom;

		}

		public void load() {
			try {
				// The bytes are decoded with the platform default charset.
				load(new String(NovacomUtility.getFile(novacom,
						"/etc/palm-build-info")));

			} catch (Exception exc) {
				load(StringUtility.trace(exc));
			}
		}
	}

	private File getVarLogFile(final FrameWorkingDircetory frame,
			INovacomDevice novacom) {
		JFileChooser fc = RoboUIUtility.getFileChooser(
				frame.getWorkingDirectory(), "Select Var Log File", false,
				false);
		fc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().toLowerCase().endsWith(TAR_GZ)) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return TAR_GZ + " Files";
			}

		});

		// The suggested name combines the build and the device name; if that lookup fails, no file
		// is preselected.
		try {
			fc.setSelectedFile(new File(frame.getWorkingDirectory(),
					NovacomUtility.getBuildAndDevice(novacom) + "-var_logs"
							+ TAR_GZ));
		} catch (Exception e1) {
		}
		int rc = fc.showSaveDialog(frame);
		if (rc == JFileChooser.CANCEL_OPTION) {
			return null;
		} else {
			return fc.getSelectedFile();
		}
	}

	private static final String GIF = ".gif";

	private File getScreenshotFile(final FrameWorkingDircetory frame,
			INovacomDevice novacom) {
		JFileChooser fc = RoboUIUtility.getFileChooser(
				frame.getWorkingDirectory(), "Select Screenshot File", false,
				false);
		fc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().toLowerCase().endsWith(GIF)) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "GIF Files";
			}

		});

		try {
			fc.setSelectedFile(new File(frame.getWorkingDirectory(),
					NovacomUtility.getBuildAndDevice(novacom) + "-screen" + GIF));
		} catch (Exception e1) {
		}
		int rc = fc.showSaveDialog(frame);
		if (rc == JFileChooser.CANCEL_OPTION) {
			return null;
		} else {
			return fc.getSelectedFile();
		}
	}

	/**
	 * False after the error has been shown.
	 */
	private boolean saveScreenshot(File screenShot,
			final FrameWorkingDircetory frame, INovacomDevice novacom) {
		try {
			// The framebuffer bytes are decoded by Sanselan into an image and written out as a GIF
			// with no extra parameters.
			byte[] bytes = FB2PPMService.getBytes(novacom);
			BufferedImage image = Sanselan.getBufferedImage(bytes);
			Sanselan.writeImage(image, screenShot,
					ImageFormat.IMAGE_FORMAT_GIF, new HashMap());
			return true;
		} catch (Exception e) {
			new MessageDialog(frame, e.toString(), true);
			return false;
		}
	}

	protected void addToFileMenu(JMenu fileMenu, SimpleFrameWorkingDircetory frame) {
		// to be overridden

	}

	/**
	 * The menu order is Monitor Applications, then subclass items, then Exit. Exit is left out
	 * when createExitMenuItem returns null.
	 */
	private JMenu createFileMenu(final SimpleFrameWorkingDircetory frame) {
		JMenu fileMenu = new JMenu("File");
		addApplicationMenu(fileMenu, frame);
		addToFileMenu(fileMenu, frame);
		JMenuItem menuItem = createExitMenuItem(frame);
		if (menuItem != null) {
			fileMenu.add(menuItem);
		}
		return fileMenu;
	}

	private void addApplicationMenu(JMenu parentMenu,
			final SimpleFrameWorkingDircetory frame) {
		JMenuItem addAppMenuItem = new JMenuItem("Monitor Applications ...");
		addAppMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addAppsToMonitor(frame);
			}

		});
		parentMenu.add(addAppMenuItem);
	}

	protected void addAppsToMonitor(FrameWorkingDircetory frame) {
		ProcessNameDialog dialog = new ProcessNameDialog(frame,
				"Monitor Applications");
		UIUtility.showInCenter(frame, dialog);
		// The names are read as soon as showInCenter returns; a null or empty result adds nothing.
		String[] appsToAdd = dialog.getNames();
		addAppsToMonitor(appsToAdd);
	}

	protected static final String[] FILE_SYSTEMS = new String[] { "/",
			"/dev", "/var", "/var/tmp", "/media/ram", "/media/internal" };
	/**
	 * The default frame width equals TABLE_WIDTH plus CHART_WIDTH: 320 + 660 = 980.
	 */
	private static final int WIDTH = 980;
	private static final int TABLE_WIDTH = 320;
	protected static final int CHART_WIDTH = 660;
	/**
	 * When true, confirming exit ends the JVM even when no shutdown control is set.
	 */
	private boolean exit;

	protected ActionListener getGCAction(final AbstractWebOSDataRelay relay) {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The GC request runs on its own thread, so the menu action returns at once;
				// failures are only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							relay.forceJavaScriptGC();
						} catch (Exception exc) {
							Utility.log(exc);
						}
					}
				}).start();
			}

		};
	}

	/**
	 * Subclasses fill this list; adjustSplitPanes visits each tab in order.
	 */
	protected final List<AbstractInfoTab> tabs = new ArrayList<AbstractInfoTab>();

	public SimpleFrameWorkingDircetory createFrame(String title) {
		return frame(title, WIDTH);

	}

	public SimpleFrameWorkingDircetory createFrame(String title, int width) {
		return frame(title, width);

	}

	private SimpleFrameWorkingDircetory frame(String title, int width) {
		final SimpleFrameWorkingDircetory frame = new SimpleFrameWorkingDircetory(
				title);
		RoboUIUtility.setIcon(frame);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu(frame));
		menuBar.add(createDiffMenu(frame));
		frame.setJMenuBar(menuBar);
		frame.setSize(width, 860);
		// Closing does nothing by default, so the close button goes through the confirmation
		// listener below instead of hiding the window unasked.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				if (exitDialog(frame)) {
					exitAction(frame);
				}
			}

		});
		frame.setLocation(200, 50);
		return frame;

	}

	protected void adjustSplitPanes() {
		for (AbstractInfoTab tab : tabs) {
			tab.adjustSplitPanes();
		}

	}

	protected JMenuItem createExitMenuItem(final JFrame frame) {
		JMenuItem exitMenu = new JMenuItem("Exit");
		exitMenu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (exitDialog(frame)) {
					exitAction(frame);
				}
			}

		});
		return exitMenu;
	}

	public boolean exitDialog(final JFrame frame) {
		MessageDialog messageDialog = new MessageDialog(frame, "OK to exit?",
				false);
		// The exit paths go on only when this answer is true.
		return messageDialog.answer;
	}

	private void exitAction(final JFrame frame) {
		frame.setVisible(false);
		// The frame is always hidden. The JVM exits only when the exit flag is set or a shutdown
		// control exists, and the control's shutdown runs before the exit.
		if (exit || shutdownControl != null) {
			if (shutdownControl != null) {
				shutdownControl.shutdown();
			}
			exit();
		}
	}

	/**
	 * Kept as an overridable hook so subclasses can replace the call to System.exit.
	 */
	protected void exit() {
		System.exit(0);
	}

	public IPlayerShutdownControl getShutdownControl() {
		return shutdownControl;
	}

	public void setShutdownControl(IPlayerShutdownControl shutdownControl) {
		this.shutdownControl = shutdownControl;
	}

	/**
	 * Puts the label in an etched box above the chart, which fills the center.
	 */
	protected JPanel createLabeledPanel(String labelText, JComponent chart) {
		JPanel panel = UIUtility.getBorderPanel();
		JLabel label = new JLabel(labelText);
		JPanel labelPanel = UIUtility.getFlowPanel(BorderFactory
				.createEtchedBorder());
		labelPanel.add(label);
		panel.add(labelPanel, BorderLayout.NORTH);
		panel.add(chart, BorderLayout.CENTER);
		return panel;
	}

	public void addAppsToMonitor(String[] appsToAdd) {
		// A null or empty array is ignored, so no graphs are made and no names are recorded.
		if (appsToAdd != null && appsToAdd.length > 0) {
			includeApps.addAll(Arrays.asList(appsToAdd));
			addApplications(createLunaStatGraphs(appsToAdd));
		}
	}

	protected List<NamedPanel> createLunaStatGraphs(String[] appsToAdd) {
		List<NamedPanel> p = new ArrayList<NamedPanel>();
		for (String app : appsToAdd) {
			AbstractStatGraph sg = LunaStatGraph
					.createLunaStatGraph(option, app);
			// Each graph becomes an updater and so receives only the samples that arrive after
			// this point; earlier samples are not replayed.
			updaters.addAll(Arrays.asList(sg.getGraphs()));
			p.add(new NamedPanel(app, sg.getPanel()));
		}
		return p;
	}

	protected abstract void addApplications(List<NamedPanel> namedPanels);

	/**
	 * Pairs an application name with the panel that holds its stat graphs.
	 */
	public static class NamedPanel extends Pair<String, JComponent> {

		public NamedPanel(String first, JComponent second) {
			super(first, second);

		}

	}

}
