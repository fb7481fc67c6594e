// Stand-in for the net.quies.math.plot charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.quies.math.plot;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A named series of points, x to y. Points may be added from any thread.
 */
public class Function {
    private final String name;
    private final SortedMap<BigDecimal, BigDecimal> map = Collections
            .synchronizedSortedMap(new TreeMap<BigDecimal, BigDecimal>());
    private volatile boolean visible = true;

    public Function(String name) {
        this.name = name;
    }

    public void addPoint(BigDecimal x, BigDecimal y) {
        map.put(x, y);
    }

    /** The live map of the points; synchronize on it to iterate. */
    public SortedMap<BigDecimal, BigDecimal> getMap() {
        return map;
    }

    public void setVisiable(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return visible;
    }

    String getName() {
        return name;
    }
}
