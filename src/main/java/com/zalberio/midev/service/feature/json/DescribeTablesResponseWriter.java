/*
 * Streams several table descriptions as one JSON object through a caller-supplied Jackson
 * generator. Each entry gets its name first and then the fields written by
 * DescribeTableResponseWriter.writeFields, and the generator is flushed once at the end.
 */
package com.zalberio.midev.service.feature.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;

import java.io.IOException;

/**
 * Writes several table descriptions: {"Tables":[{"name":…,"Metadata":[…],"PrimaryKey":[…]}]}.
 */
public class DescribeTablesResponseWriter {
    private final JsonGenerator m_generator;

    public DescribeTablesResponseWriter(JsonGenerator generator) {
        m_generator = generator;
    }

    public void writeDescribeTables(DescribeNamedTablesResponse response) throws IOException {
        m_generator.writeStartObject();
        m_generator.writeArrayFieldStart("Tables");
        // Entries follow the order of the response's list; an empty list gives {"Tables":[]}.
        for (DescribeTableResponse table : response.getTables()) {
            m_generator.writeStartObject();
            // Writing the name before writeFields makes it lead each entry, and writeFields only
            // writes into the object opened just above.
            m_generator.writeStringField("name", table.getTableName());
            DescribeTableResponseWriter.writeFields(m_generator, table.getTableMetaData(), table.getGeoHashIndexMetadata(),
                                                    table.getRasterMetadata(), table.getViewTableMetadata());
            m_generator.writeEndObject();
        }
        m_generator.writeEndArray();
        m_generator.writeEndObject();
        m_generator.flush();
    }
}
