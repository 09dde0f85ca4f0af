package com.zalberio.midev.feature.service;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.language.filter.SelectList;

import java.util.List;

/**
 * Helpers of the feature service.
 */
public final class FeatureServiceUtilities {
    private FeatureServiceUtilities() {
    }

    /**
     * The attributes a search on the table returns, in table order: all of them, only those listed,
     * or all but those listed when the list excludes.
     */
    public static SelectList createSelectList(TableSearchInfo tableInfo) {
        List<String> names = tableInfo.getAttributeNames();
        SelectList selectList = new SelectList();
        for (IAttributeDefinition definition : tableInfo.getTable().getMetadata().getAttributeDefinitions()) {
            boolean listed = names != null && containsIgnoreCase(names, definition.getName());
            if (names == null || listed != tableInfo.isExclude()) {
                selectList.add(definition.getName());
            }
        }
        return selectList;
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String each : names) {
            if (each.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
