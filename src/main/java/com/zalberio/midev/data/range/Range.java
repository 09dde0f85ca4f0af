package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.impl.AllType;

public class Range {
    public AllType getLowerBound() {
        throw new UnsupportedOperationException();
    }

    public AllType getUpperBound() {
        throw new UnsupportedOperationException();
    }
}
