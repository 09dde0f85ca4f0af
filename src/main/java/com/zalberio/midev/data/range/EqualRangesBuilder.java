package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Equal ranges: break i of n is min + i * (max - min) / n, so all ranges have the same width from the minimum to
 * the maximum.
 */
public class EqualRangesBuilder extends AbstractRangesBuilder {
    public EqualRangesBuilder(ITable table, String expression, int numRanges) {
        super(table, expression, numRanges);
    }

    @Override
    protected double[] breaks(double[][] rows, int numRanges) {
        double min = rows[0][0];
        double max = rows[rows.length - 1][0];
        double[] breaks = new double[numRanges + 1];
        for (int i = 0; i < numRanges; i++) {
            breaks[i] = min + i * (max - min) / numRanges;
        }
        breaks[numRanges] = max;
        return breaks;
    }
}
