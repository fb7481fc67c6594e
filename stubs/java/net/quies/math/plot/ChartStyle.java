// Stand-in for the net.quies.math.plot charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.quies.math.plot;

import java.awt.Color;
import java.awt.Paint;

/**
 * How a function is drawn: its paint, and whether its lowest and highest values get a line.
 */
public class ChartStyle {
    private Paint paint = Color.BLACK;
    private boolean lowerLimitEnabled;
    private boolean upperLimitEnabled;

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setLowerLimitEnabled(boolean enabled) {
        lowerLimitEnabled = enabled;
    }

    public void setUpperLimitEnabled(boolean enabled) {
        upperLimitEnabled = enabled;
    }

    Paint getPaint() {
        return paint;
    }

    boolean isLowerLimitEnabled() {
        return lowerLimitEnabled;
    }

    boolean isUpperLimitEnabled() {
        return upperLimitEnabled;
    }
}
