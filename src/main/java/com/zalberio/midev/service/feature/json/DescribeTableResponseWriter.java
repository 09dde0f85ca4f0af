/*
 * Streams one table description as JSON through a Jackson generator the caller supplies.
 * writeDescribeTableAsObject wraps the fields in an object and flushes. The static writeFields
 * writes into an object the caller has already opened, which lets the several-table writer reuse
 * it for each entry. Each section is written only when its input is non-null.
 */
package com.zalberio.midev.service.feature.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollectionWriter;

import java.io.IOException;

/**
 * Writes a table description: {"Metadata":[{"name":…,"type":…,"srs":…}],"PrimaryKey":[names]},
 * plus "GeoHashIndexMetadata", "RasterMetadata" and "ViewMetadata":{"definition":…} when present.
 */
public class DescribeTableResponseWriter {
    private final JsonGenerator m_generator;

    public DescribeTableResponseWriter(JsonGenerator generator) {
        m_generator = generator;
    }

    /**
     * Start, fields and end must stay balanced on the shared generator. Flushing afterwards pushes
     * the buffered bytes to the stream without closing it.
     */
    public void writeDescribeTableAsObject(IFeatureMetadata tableMetadata, Object geoHashIndexMetadata, Object rasterMetadata, String viewTableMetadata) throws IOException {
        m_generator.writeStartObject();
        writeFields(m_generator, tableMetadata, geoHashIndexMetadata, rasterMetadata, viewTableMetadata);
        m_generator.writeEndObject();
        m_generator.flush();
    }

    /**
     * Writes the fields of a table description into the open object.
     */
    static void writeFields(JsonGenerator generator, IFeatureMetadata tableMetadata, Object geoHashIndexMetadata, Object rasterMetadata, String viewTableMetadata) throws IOException {
        // With null metadata neither Metadata nor PrimaryKey appears, so a description with no
        // other parts comes out as {}.
        if (tableMetadata != null) {
            FeatureCollectionWriter.writeMetadata(generator, tableMetadata.getAttributeDefinitions(), null);
            generator.writeArrayFieldStart("PrimaryKey");
            // Key names go out in the order the key metadata gives them; a table with no key
            // attributes yields "PrimaryKey":[].
            for (String name : tableMetadata.getPrimaryKeyMetadata().getAttributeNames()) {
                generator.writeString(name);
            }
            generator.writeEndArray();
        }
        if (geoHashIndexMetadata != null) {
            generator.writeObjectField("GeoHashIndexMetadata", geoHashIndexMetadata);
        }
        if (rasterMetadata != null) {
            generator.writeObjectField("RasterMetadata", rasterMetadata);
        }
        if (viewTableMetadata != null) {
            generator.writeObjectFieldStart("ViewMetadata");
            generator.writeStringField("definition", viewTableMetadata);
            generator.writeEndObject();
        }
    }
}
