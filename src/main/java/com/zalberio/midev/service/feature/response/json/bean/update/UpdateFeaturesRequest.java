package com.zalberio.midev.service.feature.response.json.bean.update;

import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesRequest;

/**
 * The HTTP request body to update features in a feature collection.
 */
public final class UpdateFeaturesRequest extends ModifyFeaturesRequest
{
    /**
     * Held by reference as passed in; no copy is made and null is not rejected.
     */
    private final FeatureCollection m_featureCollection;

    /**
     * Constructs an update features request.
     * @param fc The FeatureCollection of features to update.
     * @param table The table being modified.
     * @param commitInterval The number of features to handle prior to committing.
     * @param locale The locale of the request.
     */
    public UpdateFeaturesRequest(FeatureCollection fc, String table, Integer commitInterval, String locale)
    {
        // Table name, commit interval and locale are kept by the superclass; the interval is boxed
        // and may be null.
        super(table, commitInterval, locale);
        m_featureCollection = fc;
    }

    /**
     * Gets the FeatureCollection of features to update.
     * @return The FeatureCollection of features to update.
     */
    public FeatureCollection getFeatureCollection()
    {
        return m_featureCollection;
    }
}
