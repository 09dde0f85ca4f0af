package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import java.io.IOException;
import java.util.Iterator;

public class FeatureCollectionWriter {
    public void writeAsObject(Iterator<IFeature> features, AttributeDefinitionCollection definitions, CoordSys coordSys) throws IOException {
        throw new UnsupportedOperationException();
    }
}
