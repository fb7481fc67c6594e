// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

/**
 * The chart's title.
 */
public class Object2DProperties {
    String objectTitleText = "";

    public void setObjectTitleText(String text) {
        objectTitleText = text;
    }
}
