// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

import javax.swing.JComponent;

/**
 * A chart component with a title and value labels.
 */
public abstract class Chart2D extends JComponent {
    Object2DProperties object2DProperties = new Object2DProperties();
    Chart2DProperties chart2DProperties = new Chart2DProperties();

    public void setObject2DProperties(Object2DProperties properties) {
        object2DProperties = properties;
    }

    public void setChart2DProperties(Chart2DProperties properties) {
        chart2DProperties = properties;
    }
}
