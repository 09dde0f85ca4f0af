package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Standard deviation: break k of n is mean + (k - n / 2) * sd (population standard deviation), so each range is one
 * deviation wide and centred on the mean; breaks are clamped to [min, max] and the outer ones are the min and max.
 */
public class StandardDeviationRangesBuilder extends AbstractRangesBuilder {
    public StandardDeviationRangesBuilder(ITable table, String expression, int numRanges) {
        super(table, expression, numRanges);
    }

    @Override
    protected double[] breaks(double[][] rows, int numRanges) {
        double sum = 0;
        for (double[] row : rows) {
            sum += row[0];
        }
        double mean = sum / rows.length;
        double squares = 0;
        for (double[] row : rows) {
            squares += (row[0] - mean) * (row[0] - mean);
        }
        double deviation = Math.sqrt(squares / rows.length);
        double min = rows[0][0];
        double max = rows[rows.length - 1][0];
        double[] breaks = new double[numRanges + 1];
        for (int k = 1; k < numRanges; k++) {
            breaks[k] = Math.max(min, Math.min(max, mean + (k - numRanges / 2.0) * deviation));
        }
        breaks[0] = min;
        breaks[numRanges] = max;
        return breaks;
    }
}
