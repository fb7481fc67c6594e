// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

/**
 * Accepted by a chart; the stand-in draws with its own fixed look.
 */
public class LegendProperties {
}
