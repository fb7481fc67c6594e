/*
 * A Swing panel that wraps a quies Graph and shows one or more plots fed by WebOSInfo samples.
 * addPlot registers each plot's function, its point map and a toggle button that hides or shows
 * the trace. add pushes a sample into every plot and queues a redraw, which is throttled while the
 * data relay buffers. An optional minicore function tracks plot min/max and draws an extra curve.
 * The graph's print action saves the whole panel as a GIF through Sanselan.
 */
package com.belraria.automation.plot;

import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.webosinfo.AbstractWebOSDataRelay;
import com.belraria.automation.webosinfo.Updater;
import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.quies.math.plot.ChartStyle;
import net.quies.math.plot.Function;
import net.quies.math.plot.Graph;
import net.quies.math.plot.InteractiveGraph;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;

public class WebOSInfoGraph extends JPanel implements Updater {
	/**
	 * 0.5 is exactly representable as a double, so this BigDecimal is exactly one half.
	 */
	private static final BigDecimal HALF = new BigDecimal(0.5);
	private static final String GIF = ".gif";

	/**
	 * Plots are kept in the order they were added, and this is the order in which addData feeds
	 * them samples.
	 */
	private final List<AbstractWebOSInfoPlot> plots = new ArrayList<AbstractWebOSInfoPlot>();
	private final String title;
	private final Graph graph;
	private JPanel labels;
	/**
	 * This is set at most once, by addMinicore. While it is null, minicore and the min/max updates
	 * in addData do nothing.
	 */
	private IMinicoreFunction minicoreFunction;

	public WebOSInfoGraph(final GraphOption option, String title, String unit) {
		setBackground(Color.WHITE);
		this.title = title;
		// The anonymous Graph subclasses route the library's print action to this panel's print,
		// so the saved image covers the captions and labels as well as the chart.
		graph = getGraph(option.interactive);
		graph.getYAxis().setZigZaginess(HALF);
		graph.setBackground(Color.WHITE);

		labels = UIUtility.createFlowPanel();

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		titlePanel.add(new JLabel("  " + title + "  "), BorderLayout.CENTER);

		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());
		bottom.add(titlePanel, BorderLayout.EAST);
		bottom.add(labels, BorderLayout.CENTER);

		JPanel lp = new JPanel();
		lp.setBackground(Color.WHITE);
		lp.setLayout(new BorderLayout());
		lp.add(new JLabel(" ( " + option.timeLabel + " )"), BorderLayout.EAST);

		JPanel center = new JPanel();
		center.setBackground(Color.WHITE);
		center.setLayout(new BorderLayout());
		center.add(graph, BorderLayout.CENTER);
		center.add(lp, BorderLayout.SOUTH);

		// The unit caption is added only for a non-empty unit; otherwise the NORTH slot stays
		// empty.
		if (!StringUtility.nullOrEmpty(unit)) {
			lp = new JPanel();
			lp.setBackground(Color.WHITE);
			lp.setLayout(new BorderLayout());
			lp.add(new JLabel("    ( " + unit + " )"), BorderLayout.WEST);
			center.add(lp, BorderLayout.NORTH);
		}
		
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		add(center, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	private Graph getGraph(boolean interactive) {
		return interactive ? new InteractiveGraph() {
			@Override
			public void print() {
				WebOSInfoGraph.this.print();
			}
		} : new Graph() {
			@Override
			public void print() {
				WebOSInfoGraph.this.print();
			}
		};
	}

	/**
	 * A cancelled dialog yields null and nothing is written. Any failure while writing is shown in
	 * a message dialog instead of being thrown.
	 */
	protected void print() {
		File selectedFile = selectFile();
		if (selectedFile != null) {
			try {
				print(selectedFile);
			} catch (Exception e) {
				new MessageDialog(null, e.toString(), true);
			}
		}
	}

	private File selectFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Print Chart");
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The endsWith check is case-sensitive, so only names ending in lowercase .gif are
				// listed.
				if (file.isDirectory()
						|| (file.isFile() && file.getName().endsWith(GIF))) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "GIF";
			}
		});

		File rtv = null;
		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			rtv = fileChooser.getSelectedFile();
			// For example, a chosen name heap becomes heap.gif. A name that already ends in .gif
			// is kept as it is.
			if (!rtv.getName().endsWith(GIF)) {
				rtv = new File(Utility.getAbsolutePath(rtv) + GIF);
			}
		}
		return rtv;
	}

	public void print(File file) throws IOException {
		// The image is captured at the panel's current on-screen size. A zero width or height
		// makes the BufferedImage constructor throw IllegalArgumentException.
		Dimension size = getSize();
		BufferedImage image = new BufferedImage(size.width, size.height,
				BufferedImage.TYPE_INT_RGB);

		printAll(image.getGraphics());
		try {
			Sanselan.writeImage(image, file, ImageFormat.IMAGE_FORMAT_GIF,
					new HashMap());
		} catch (ImageWriteException exc) {
			// ImageWriteException is wrapped, so callers only need to handle IOException.
			throw new IOException(exc.toString());
		}
	}

	/**
	 * The count starts at 1 and grows only in buffered mode, after each sample is added;
	 * okToRender reads it to decide when to redraw.
	 */
	private AtomicInteger dataCount = new AtomicInteger(1);

	public void add(final WebOSInfo webOSInfo) {
		// While the relay buffers, redraws are throttled by okToRender; otherwise every sample
		// triggers a render.
		if (AbstractWebOSDataRelay.buffer()) {
			addData(webOSInfo);
			dataCount.incrementAndGet();
			if (okToRender()) {
				render();
			}
		} else {
			addData(webOSInfo);
			render();
		}
	}

	// Render less often as the number of buffered data points grows.
	private boolean okToRender() {
		// For example, a count of 99 renders, and 150 renders because 150 % 50 == 0, but 151 does
		// not. A count of 1200 renders because it is a multiple of 100, and 12000 renders because
		// it is a multiple of 400. The initial base of 10 is always replaced before it is used.
		int value = dataCount.intValue();
		if (value < 100) {
			return true;
		}
		int base = 10;
		if (value < 1000) {
			base = 50;
		} else if (value < 5000) {
			base = 100;
		} else if (value < 10000) {
			base = 200;
		} else {
			base = 400;
		}
		if ((value % base) == 0) {
			return true;
		}
		return false;
	}

	private void render() {
		// Swing components must be touched on the event dispatch thread, so the render and repaint
		// are queued there instead of running on the caller's thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				graph.render();
				graph.repaint();
			}
		});
	}

	private void addData(WebOSInfo webOSInfo) {
		// The loop runs over an array copy of the list. An exception from one plot is swallowed,
		// so the later plots still receive the sample.
		for (AbstractWebOSInfoPlot plot : plots.toArray(new AbstractWebOSInfoPlot[0])) {
			try {
				plot.add(webOSInfo);
				if (minicoreFunction != null) {
					// The minicore function receives each plot's min/max right after that plot
					// takes the sample, so with several plots it is updated once per plot.
					minicoreFunction.update(plot.getMinMax());
				}
			} catch (Exception ignore) {

			}
		}
	}

	/**
	 * Maps each plot name to the point map returned by its function's getMap. A later plot with
	 * the same name replaces the earlier entry.
	 */
	private final Map<String, Map<BigDecimal, BigDecimal>> dataMap = new HashMap<String, Map<BigDecimal, BigDecimal>>();

	/**
	 * The live map is returned, not a copy.
	 */
	public Map<String, Map<BigDecimal, BigDecimal>> getDataMap() {
		return dataMap;
	}

	public void addPlot(final AbstractWebOSInfoPlot plot, boolean setLimit) {
		addPlot(plot, setLimit, true);
	}

	public void addPlot(final AbstractWebOSInfoPlot plot, boolean setLimit,
			boolean visible) {
		final Function function = plot.getFunction();
		final String name = plot.getName();
		dataMap.put(name, function.getMap());

		ChartStyle style = plot.getStyle();
		// When setLimit is false, the style is left exactly as the plot supplied it.
		if (setLimit) {
			style.setLowerLimitEnabled(true);
			style.setUpperLimitEnabled(true);
		}

		function.setVisiable(visible);
		graph.addFunction(function, style);

		final JToggleButton label = new JToggleButton(name);
		label.setBorder(BorderFactory.createLineBorder(plot.getColor()));
		// The button is selected when the trace is hidden, so its selected state is always the
		// inverse of the function's visibility. A click flips the visibility and queues a redraw
		// on the event thread.
		label.setSelected(!visible);
		label.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				function.setVisiable(!label.isSelected());
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graph.render();
						graph.repaint();
					}
				});
			}
		});
		label.setForeground(plot.getColor());
		label.setFont(label.getFont().deriveFont(10f));
		labels.add(label);
		// The plot is appended last, so it starts receiving samples with the next add.
		plots.add(plot);
	}

	public void removePlot(SimpleWebOSInfoPlot plot) {
		graph.removeFunction(plot.getFunction());
		plots.remove(plot);
		// The dataMap entry is removed by name, so if two plots share a name, the entry removed is
		// the one that was registered last.
		dataMap.remove(plot.getName());
	}

	public String getTitle() {
		return title;
	}

	public void addMinicore(IMinicoreFunction minicoreFunction, Color color) {
		// Only the first minicore function is kept; later calls are ignored, along with their
		// color.
		if (this.minicoreFunction == null) {
			this.minicoreFunction = minicoreFunction;
			ChartStyle style = new ChartStyle();
			style.setPaint(color);
			graph.addFunction(minicoreFunction.getFunction(), style);
		}
	}

	public void minicore() {
		if (minicoreFunction != null) {
			// Elapsed time is measured from AbstractWebOSMonitor.startTime with
			// System.currentTimeMillis. Unlike render(), this method redraws on the calling thread
			// instead of queuing the work onto the event dispatch thread.
			final long time = System.currentTimeMillis()
					- AbstractWebOSMonitor.startTime;
			minicoreFunction.minicore(time);
			graph.render();
			graph.repaint();
		}
	}
}
