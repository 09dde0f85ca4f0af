/*
 * Holds the inputs for a range calculation over a named table: the table, expression, range theme
 * type and range count are fixed at construction, while rounding, quantile expression, zero
 * handling and locale are optional settings.
 */
package com.zalberio.midev.service.feature.rest.v1;

import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeThemeType;

import java.io.Serializable;

public final class CalculateRangeNamedTableRequest implements Serializable {
    private final String m_namedTable;
    private final String m_expression;
    private final RangeThemeType m_rangeThemeType;
    private final int m_numRanges;
    /**
     * Unset optional fields keep Java defaults: roundBy 0.0, ignoreZero false, and locale and
     * quantile expression null.
     */
    private double m_roundBy;
    private String m_quantileExpression;
    private boolean m_ignoreZero;
    private String m_locale;

    public CalculateRangeNamedTableRequest(String namedTable, String expression, RangeThemeType rangeThemeType, int numRanges) {
        m_namedTable = namedTable;
        m_expression = expression;
        m_rangeThemeType = rangeThemeType;
        m_numRanges = numRanges;
    }

    public String getLocale() { return m_locale; }
    public String getNamedTable() { return m_namedTable; }
    public String getExpression() { return m_expression; }
    public RangeThemeType getType() { return m_rangeThemeType; }
    public int getNumRanges() { return m_numRanges; }
    public double getRoundBy() { return m_roundBy; }

    public void setLocale(String locale) { m_locale = locale; }
    public void setRoundBy(double roundBy) { m_roundBy = roundBy; }
    public String getQuantileExpression() { return m_quantileExpression; }
    /**
     * Package-private, so only code in this package can set the quantile expression.
     */
    void setQuantileExpression(String expression) { m_quantileExpression = expression; }

    public boolean ignoreZero() { return m_ignoreZero; }
    public void setIgnoreZero(boolean value) { m_ignoreZero = value; }
}
