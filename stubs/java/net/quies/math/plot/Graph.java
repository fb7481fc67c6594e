// Stand-in for the net.quies.math.plot charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.quies.math.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A line chart of its visible functions. render() takes the points that have come so far; the
 * component then paints them, axes scaled to those points.
 */
public class Graph extends JComponent {
    private static final int MARGIN = 40;

    /** The y axis; its zig-zag setting is accepted and not drawn. */
    public static class Axis {
        private BigDecimal zigZaginess;

        public void setZigZaginess(BigDecimal zigZaginess) {
            this.zigZaginess = zigZaginess;
        }
    }

    /** A function's points as render() took them. */
    private static class Trace {
        ChartStyle style;
        double[] xs;
        double[] ys;
    }

    private final Map<Function, ChartStyle> functions = new LinkedHashMap<Function, ChartStyle>();
    private final Axis yAxis = new Axis();
    private volatile List<Trace> traces = new ArrayList<Trace>();

    public Graph() {
        // A chart has a size of its own, so a split or a packed window shows it at its first layout.
        setPreferredSize(new Dimension(400, 200));
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Print ...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        menu.add(item);
        setComponentPopupMenu(menu);
    }

    public Axis getYAxis() {
        return yAxis;
    }

    public synchronized void addFunction(Function function, ChartStyle style) {
        functions.put(function, style);
    }

    public synchronized void removeFunction(Function function) {
        functions.remove(function);
    }

    /** Called by the "Print ..." menu item; subclasses save or print the chart. */
    public void print() {
    }

    public void render() {
        List<Trace> list = new ArrayList<Trace>();
        synchronized (this) {
            for (Map.Entry<Function, ChartStyle> entry : functions.entrySet()) {
                if (!entry.getKey().isVisible()) {
                    continue;
                }
                Map<BigDecimal, BigDecimal> map = entry.getKey().getMap();
                Trace trace = new Trace();
                trace.style = entry.getValue();
                synchronized (map) {
                    trace.xs = new double[map.size()];
                    trace.ys = new double[map.size()];
                    int i = 0;
                    for (Map.Entry<BigDecimal, BigDecimal> point : map.entrySet()) {
                        trace.xs[i] = point.getKey().doubleValue();
                        trace.ys[i++] = point.getValue().doubleValue();
                    }
                }
                list.add(trace);
            }
        }
        traces = list;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground() == null ? Color.WHITE : getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        List<Trace> list = traces;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Trace trace : list) {
            for (int i = 0; i < trace.xs.length; i++) {
                minX = Math.min(minX, trace.xs[i]);
                maxX = Math.max(maxX, trace.xs[i]);
                minY = Math.min(minY, trace.ys[i]);
                maxY = Math.max(maxY, trace.ys[i]);
            }
        }
        if (minX > maxX) {
            minX = minY = 0;
            maxX = maxY = 1;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY == minY) {
            maxY = minY + 1;
        }
        int left = MARGIN, bottom = getHeight() - MARGIN / 2;
        int width = Math.max(1, getWidth() - MARGIN - 10), height = Math.max(1, bottom - 10);
        g2.setColor(Color.GRAY);
        g2.drawLine(left, bottom, left + width, bottom);
        g2.drawLine(left, bottom, left, bottom - height);
        g2.drawString(label(minY), 2, bottom);
        g2.drawString(label(maxY), 2, bottom - height + 10);
        g2.drawString(label(minX), left, bottom + 14);
        String right = label(maxX);
        g2.drawString(right, left + width - g2.getFontMetrics().stringWidth(right), bottom + 14);
        Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                new float[] { 4, 4 }, 0);
        for (Trace trace : list) {
            g2.setPaint(trace.style.getPaint());
            double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
            for (int i = 0; i < trace.xs.length; i++) {
                low = Math.min(low, trace.ys[i]);
                high = Math.max(high, trace.ys[i]);
                int x = left + (int) ((trace.xs[i] - minX) * width / (maxX - minX));
                int y = bottom - (int) ((trace.ys[i] - minY) * height / (maxY - minY));
                if (i > 0) {
                    int px = left + (int) ((trace.xs[i - 1] - minX) * width / (maxX - minX));
                    int py = bottom - (int) ((trace.ys[i - 1] - minY) * height / (maxY - minY));
                    g2.drawLine(px, py, x, y);
                } else {
                    g2.fillRect(x - 1, y - 1, 3, 3);
                }
            }
            Stroke solid = g2.getStroke();
            g2.setStroke(dashed);
            if (trace.style.isLowerLimitEnabled() && trace.xs.length > 0) {
                int y = bottom - (int) ((low - minY) * height / (maxY - minY));
                g2.drawLine(left, y, left + width, y);
            }
            if (trace.style.isUpperLimitEnabled() && trace.xs.length > 0) {
                int y = bottom - (int) ((high - minY) * height / (maxY - minY));
                g2.drawLine(left, y, left + width, y);
            }
            g2.setStroke(solid);
        }
        g2.dispose();
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }
}
