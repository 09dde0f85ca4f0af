package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.unit.Offset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts and key conversions on top of the current feature service.
 */
public final class FeatureServiceOperations {
    private FeatureServiceOperations() {
    }

    /**
     * The number of rows of the table; a where clause, when given, is appended as written.
     */
    public static long getFeatureCount(ITable table, String where) {
        String sql = "SELECT COUNT(*) FROM " + table.getSourceName() + (where == null ? "" : " WHERE " + where);
        try (Connection connection = table.getConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The number of features an at-point search finds.
     */
    public static long searchAtPointCount(TableSearchInfo tableInfo, Point point, Offset tolerance) {
        FeatureResultSet resultSet = FeatureService.getInstance().searchAtPoint(tableInfo, null, point, tolerance, true);
        resultSet.dispose();
        return resultSet.getTotalCount();
    }

    /**
     * The keys' text values; a null list gives an empty one.
     */
    public static List<String> toStringKeys(List<IKey> keys) {
        List<String> result = new ArrayList<>();
        if (keys != null) {
            for (IKey key : keys) {
                result.add(key.getValue());
            }
        }
        return result;
    }
}
