package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Equal count: with the N values sorted, break i of n (0 < i < n) is the value at index floor(i * N / n), the lower
 * bound of the next range; equal breaks are kept, so a range may be empty.
 */
public class EqualCountRangesBuilder extends AbstractRangesBuilder {
    public EqualCountRangesBuilder(ITable table, String expression, int numRanges) {
        super(table, expression, numRanges);
    }

    @Override
    protected double[] breaks(double[][] rows, int numRanges) {
        double[] breaks = new double[numRanges + 1];
        for (int i = 0; i < numRanges; i++) {
            breaks[i] = rows[(int) ((long) i * rows.length / numRanges)][0];
        }
        breaks[numRanges] = rows[rows.length - 1][0];
        return breaks;
    }
}
