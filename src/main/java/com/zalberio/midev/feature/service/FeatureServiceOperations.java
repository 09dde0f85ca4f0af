package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.unit.Offset;
import java.util.List;

public final class FeatureServiceOperations {
    public static long getFeatureCount(ITable table, String where) {
        throw new UnsupportedOperationException();
    }

    public static long searchAtPointCount(TableSearchInfo tableInfo, Point point, Offset tolerance) {
        throw new UnsupportedOperationException();
    }

    public static List<String> toStringKeys(List<IKey> keys) {
        throw new UnsupportedOperationException();
    }
}
