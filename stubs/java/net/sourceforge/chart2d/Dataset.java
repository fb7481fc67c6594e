// Stand-in for the net.sourceforge.chart2d charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.sourceforge.chart2d;

/**
 * Values by set, category and item.
 */
public class Dataset {
    final float[][][] values;

    public Dataset(int sets, int categories, int items) {
        values = new float[sets][categories][items];
    }

    public void set(int set, int category, int item, float value) {
        values[set][category][item] = value;
    }
}
