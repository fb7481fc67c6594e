// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

/**
 * The precision of the values written on the bars: digits after the point, none when below 1.
 */
public class Chart2DProperties {
    int chartDataLabelsPrecision;

    public void setChartDataLabelsPrecision(int precision) {
        chartDataLabelsPrecision = precision;
    }
}
