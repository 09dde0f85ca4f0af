/*
 * Holds the lower and upper bound of one range as AbstractRangesBuilder.compute makes them: DOUBLE
 * AllType values, possibly rounded, where each upper bound equals the next range's lower bound.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.impl.AllType;

/**
 * One range of values: its lower and upper bound.
 */
public class Range {
    private final AllType m_lowerBound;
    private final AllType m_upperBound;

    public Range(AllType lowerBound, AllType upperBound) {
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    public AllType getLowerBound() {
        return m_lowerBound;
    }

    public AllType getUpperBound() {
        return m_upperBound;
    }
}
