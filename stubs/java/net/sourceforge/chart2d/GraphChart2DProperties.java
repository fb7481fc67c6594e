// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

/**
 * The texts under the bars and the titles of the two axes.
 */
public class GraphChart2DProperties {
    String[] labelsAxisLabelsTexts = new String[0];
    String labelsAxisTitleText = "";
    String numbersAxisTitleText = "";

    public void setLabelsAxisLabelsTexts(String[] texts) {
        labelsAxisLabelsTexts = texts;
    }

    public void setLabelsAxisTitleText(String text) {
        labelsAxisTitleText = text;
    }

    public void setNumbersAxisTitleText(String text) {
        numbersAxisTitleText = text;
    }
}
