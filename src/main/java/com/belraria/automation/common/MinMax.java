package com.belraria.automation.common;

/**
 * The running minimum and maximum of the values given to update. Before the first value both are
 * NaN and isEmpty is true.
 */
public class MinMax {
	private double min = Double.NaN;
	private double max = Double.NaN;

	public void update(double value) {
		if (isEmpty() || value < min)
			min = value;
		if (Double.isNaN(max) || value > max)
			max = value;
	}

	public boolean isEmpty() {
		return Double.isNaN(min);
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
