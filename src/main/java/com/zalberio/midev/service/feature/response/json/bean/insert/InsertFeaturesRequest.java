/*
 * Insert request carrying the features to add as a FeatureCollection, alongside the table, commit
 * interval (50 when null) and locale held by ModifyFeaturesRequest; the collection is stored as
 * passed.
 */
package com.zalberio.midev.service.feature.response.json.bean.insert;

import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesRequest;

public final class InsertFeaturesRequest extends ModifyFeaturesRequest {

    private final FeatureCollection m_featureCollection;

    public InsertFeaturesRequest(FeatureCollection featureCollection, String table, Integer commitInterval, String locale) {
        super(table, commitInterval, locale);
        m_featureCollection = featureCollection;
    }

    public FeatureCollection getFeatureCollection() {
        return m_featureCollection;
    }
}
