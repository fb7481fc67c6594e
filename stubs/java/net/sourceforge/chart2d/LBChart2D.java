// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart, labels at the bottom: one bar for each category of the first set's first item, with
 * its value above it and its label under it.
 */
public class LBChart2D extends Chart2D {
    private static final Color[] COLORS = { new Color(80, 120, 200), new Color(200, 100, 60),
            new Color(90, 170, 90), new Color(160, 90, 180) };
    private final List<Dataset> datasets = new ArrayList<Dataset>();
    private GraphChart2DProperties graphChart2DProperties = new GraphChart2DProperties();

    public LBChart2D() {
        setPreferredSize(new Dimension(400, 300));
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
    }

    public void addGraphProperties(GraphProperties properties) {
    }

    /**
     * No legend is drawn in this stub, while the chart2d library draws a legend that these
     * properties configure.
     */
    public void setLegendProperties(LegendProperties properties) {
    }

    public void addMultiColorsProperties(MultiColorsProperties properties) {
    }

    public void setGraphChart2DProperties(GraphChart2DProperties properties) {
        graphChart2DProperties = properties;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fm = g.getFontMetrics();
        int line = fm.getHeight();
        g.setColor(Color.BLACK);
        String title = object2DProperties.objectTitleText;
        g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, line);
        g.drawString(graphChart2DProperties.numbersAxisTitleText, 10, 2 * line);
        String labelsTitle = graphChart2DProperties.labelsAxisTitleText;
        g.drawString(labelsTitle, (getWidth() - fm.stringWidth(labelsTitle)) / 2, getHeight() - 4);
        if (datasets.isEmpty()) {
            return;
        }
        // Only the first set and each category's first item are drawn here, whereas chart2d draws
        // every set and item of its datasets.
        float[][] categories = datasets.get(0).values[0];
        float max = 0;
        for (float[] items : categories) {
            max = Math.max(max, items[0]);
        }
        int left = 40, top = 3 * line + 4, bottom = getHeight() - 2 * line - 8;
        int slot = Math.max(1, (getWidth() - left - 20) / Math.max(1, categories.length));
        g.drawLine(left, bottom, getWidth() - 20, bottom);
        for (int i = 0; i < categories.length; i++) {
            float value = categories[i][0];
            int height = max <= 0 ? 0 : (int) ((bottom - top) * value / max);
            int x = left + i * slot + slot / 4;
            g.setColor(COLORS[i % COLORS.length]);
            g.fillRect(x, bottom - height, slot / 2, height);
            g.setColor(Color.BLACK);
            int precision = chart2DProperties.chartDataLabelsPrecision;
            String text = precision > 0 ? String.format("%." + precision + "f", value) : String
                    .valueOf(Math.round(value));
            g.drawString(text, x + (slot / 2 - fm.stringWidth(text)) / 2, bottom - height - 2);
            String[] labels = graphChart2DProperties.labelsAxisLabelsTexts;
            if (i < labels.length) {
                g.drawString(labels[i], x + (slot / 2 - fm.stringWidth(labels[i])) / 2, bottom + line);
            }
        }
    }
}
