// Stand-in for the net.quies.math.plot charting library, which no registry serves (see README):
// a plain renderer drawn with Java 2D, with only the members this project calls.
package net.quies.math.plot;

/**
 * A graph meant for interaction; it draws as a Graph does.
 */
public class InteractiveGraph extends Graph {
}
