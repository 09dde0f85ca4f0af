package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Bi-quantile: rows are sorted by the expression and the quantile expression is summed along them; break i of n
 * is the expression value of the first row where the running sum reaches i / n of the total.
 */
public class BiQuantileRangesBuilder extends AbstractRangesBuilder {
    public BiQuantileRangesBuilder(ITable table, String expression, int numRanges, String quantileExpression) {
        super(table, expression + ", " + quantileExpression, numRanges);
    }

    @Override
    protected double[] breaks(double[][] rows, int numRanges) {
        double total = 0;
        for (double[] row : rows) {
            total += row[1];
        }
        int last = rows.length - 1;
        double[] breaks = new double[numRanges + 1];
        breaks[0] = rows[0][0];
        int j = 0;
        double sum = rows[0][1];
        for (int i = 1; i < numRanges; i++) {
            while (j < last && sum * numRanges < i * total) {
                sum += rows[++j][1];
            }
            breaks[i] = rows[j][0];
        }
        breaks[numRanges] = rows[last][0];
        return breaks;
    }
}
