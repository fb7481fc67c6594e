/*
 * Averages the last cycles values held in a ring buffer.
 */
package com.belraria.nova.robodevice.utils;

public class MovingAverage
{
    private int cycles;
    private double[] data;
    private int idx;
    private int counter;

    public MovingAverage(int cycles)
    {
        assert cycles > 0;
        this.cycles = cycles;
        this.data = new double[cycles];
        this.idx = 0;
    }

    public void update(double d)
    {
        if (this.counter < this.cycles)
            this.counter++;
        if (this.idx == this.cycles)
            this.idx = 0;
        this.data[this.idx++] = d;
    }

    /**
     * Sums every slot, with unused slots still 0, and divides by the update count capped at
     * cycles. With 3 cycles, 2 and 4 give 6 / 2 = 3, and 2, 4, 6, 8 give (8 + 4 + 6) / 3 = 6.
     * Before any update the result is 0 / 0, which is NaN.
     */
    public double getAverage()
    {
        double total = 0;
        for (double d : this.data)
            total += d;
        return total / this.counter;
    }
}
