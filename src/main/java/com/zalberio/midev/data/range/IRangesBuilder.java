package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.impl.AllType;
import java.util.List;

/**
 * Computes the ranges of an expression over a table.
 */
public interface IRangesBuilder {
    void setRoundBy(double roundBy);

    AllType getIgnoredValue();

    void setIgnoredValue(AllType value);

    List<Range> compute();
}
