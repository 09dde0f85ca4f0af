package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Natural break (Jenks): the sorted values are split into n classes minimising the sum of squared deviations from
 * each class mean (dynamic programming); the breaks are the minimum and the class upper limits, and fewer distinct
 * values than n give one range per distinct value, each ending at its value.
 */
public class NaturalBreakRangesBuilder extends AbstractRangesBuilder {
    public NaturalBreakRangesBuilder(ITable table, String expression, int numRanges) {
        super(table, expression, numRanges);
    }

    @Override
    protected double[] breaks(double[][] rows, int numRanges) {
        // Distinct values with prefix sums of their count, sum and sum of squares (shifted for precision).
        int size = rows.length;
        double shift = rows[size / 2][0];
        double[] distinct = new double[size];
        double[] count = new double[size + 1];
        double[] sum = new double[size + 1];
        double[] squares = new double[size + 1];
        int m = 0;
        for (double[] row : rows) {
            if (m == 0 || distinct[m - 1] != row[0]) {
                distinct[m] = row[0];
                count[m + 1] = count[m];
                sum[m + 1] = sum[m];
                squares[m + 1] = squares[m];
                m++;
            }
            double value = row[0] - shift;
            count[m]++;
            sum[m] += value;
            squares[m] += value * value;
        }
        int classes = Math.min(numRanges, m);
        // cost[c][i]: least sum of squared deviations of the first i distinct values in c classes.
        double[][] cost = new double[classes + 1][m + 1];
        int[][] start = new int[classes + 1][m + 1];
        for (int c = 1; c <= classes; c++) {
            for (int i = c; i <= m; i++) {
                cost[c][i] = Double.MAX_VALUE;
                for (int t = c - 1; t < (c == 1 ? 1 : i); t++) {
                    double n = count[i] - count[t];
                    double s = sum[i] - sum[t];
                    double value = cost[c - 1][t] + squares[i] - squares[t] - s * s / n;
                    if (value < cost[c][i]) {
                        cost[c][i] = value;
                        start[c][i] = t;
                    }
                }
            }
        }
        double[] breaks = new double[classes + 1];
        breaks[0] = distinct[0];
        for (int c = classes, i = m; c >= 1; i = start[c][i], c--) {
            breaks[c] = distinct[i - 1];
        }
        return breaks;
    }
}
