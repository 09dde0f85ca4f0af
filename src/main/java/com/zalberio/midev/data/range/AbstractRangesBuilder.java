package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * What the ranges builders share. It reads {@code SELECT <select list> FROM <table>}, skips rows holding a null
 * and rows whose first value equals the ignored value, sorts the rows by their first value, and makes the ranges
 * between the breaks a subclass computes, each break rounded to the nearest multiple of roundBy (0: no rounding).
 */
public abstract class AbstractRangesBuilder implements IRangesBuilder {
    private final ITable m_table;
    private final String m_selectList;
    private final int m_numRanges;
    private double m_roundBy;
    private AllType m_ignoredValue = new AllType(AttributeType.DOUBLE, null);

    protected AbstractRangesBuilder(ITable table, String selectList, int numRanges) {
        if (numRanges < 1) {
            throw new IllegalArgumentException("The number of ranges must be at least 1");
        }
        m_table = table;
        m_selectList = selectList;
        m_numRanges = numRanges;
    }

    public void setRoundBy(double roundBy) {
        m_roundBy = roundBy;
    }

    public AllType getIgnoredValue() {
        return m_ignoredValue;
    }

    public void setIgnoredValue(AllType value) {
        m_ignoredValue = value;
    }

    /**
     * The ranges in ascending order; the upper bound of each is the lower bound of the next. No values give no ranges.
     */
    public List<Range> compute() {
        double[][] rows = readRows();
        List<Range> ranges = new ArrayList<>();
        if (rows.length > 0) {
            double[] breaks = breaks(rows, m_numRanges);
            for (int i = 0; i + 1 < breaks.length; i++) {
                ranges.add(new Range(round(breaks[i]), round(breaks[i + 1])));
            }
        }
        return ranges;
    }

    /**
     * The breaks for rows sorted by their first value: the minimum, the inner breaks and the maximum.
     */
    protected abstract double[] breaks(double[][] rows, int numRanges);

    private AllType round(double value) {
        if (m_roundBy > 0) {
            value = BigDecimal.valueOf(Math.round(value / m_roundBy)).multiply(BigDecimal.valueOf(m_roundBy)).doubleValue();
        }
        return new AllType(AttributeType.DOUBLE, value);
    }

    private double[][] readRows() {
        Object ignored = m_ignoredValue == null ? null : m_ignoredValue.getValue();
        List<double[]> rows = new ArrayList<>();
        try (Connection connection = m_table.getConnection();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT " + m_selectList + " FROM " + m_table.getSourceName())) {
            int columns = resultSet.getMetaData().getColumnCount();
            next:
            while (resultSet.next()) {
                double[] row = new double[columns];
                for (int i = 0; i < columns; i++) {
                    Object value = resultSet.getObject(i + 1);
                    if (value == null) {
                        continue next;
                    }
                    if (!(value instanceof Number)) {
                        throw new IllegalArgumentException("The value of " + m_selectList + " is not a number: " + value);
                    }
                    row[i] = ((Number) value).doubleValue();
                }
                if (!(ignored instanceof Number) || row[0] != ((Number) ignored).doubleValue()) {
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException("Cannot read the values of " + m_selectList + ": " + e.getMessage(), e);
        }
        rows.sort(Comparator.comparingDouble(row -> row[0]));
        return rows.toArray(new double[0][]);
    }
}
