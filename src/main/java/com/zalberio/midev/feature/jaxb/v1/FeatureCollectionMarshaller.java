package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;

public final class FeatureCollectionMarshaller {
    public static FeatureCollection marshalFeatureCollection(IFeatureCollectionMetadata metadata, ICursor cursor, SelectList selectList, CoordSys coordSys) {
        throw new UnsupportedOperationException();
    }
}
