package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Iterator;

/**
 * A forward-only cursor over result features.
 */
public interface ICursor extends Iterator<IFeature> {
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * Releases the cursor. Calling it again does nothing.
     */
    void dispose();
}
