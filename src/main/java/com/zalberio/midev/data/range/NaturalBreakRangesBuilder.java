package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.impl.AllType;
import java.util.List;

public class NaturalBreakRangesBuilder implements IRangesBuilder {
    public NaturalBreakRangesBuilder(ITable table, String expression, int numRanges) {
    }

    public void setRoundBy(double roundBy) {
    }

    public AllType getIgnoredValue() {
        throw new UnsupportedOperationException();
    }

    public void setIgnoredValue(AllType value) {
    }

    public List<Range> compute() {
        throw new UnsupportedOperationException();
    }
}
