/*
 * Insert result that adds an error message to the inserted keys and count. Jackson is pointed at
 * the nested serializer, which calls ModifyResponseWriter.writeInsertResponse to write the count,
 * the keys array and then the error field.
 */
package com.zalberio.midev.service.feature.response.json.bean.insert;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

import java.util.List;

@JsonSerialize(using = InsertErrorResponse.InsertErrorResponseSerializer.class)
public final class InsertErrorResponse extends InsertFeaturesResponse {

    private final String m_error;

    /**
     * The keys may be null; the parent replaces a null list with an empty one, so the writer's
     * loop still runs over a list.
     */
    public InsertErrorResponse(List<String> keys, Long count, String error) {
        super(keys, count);
        m_error = error;
    }

    public String getError() {
        return m_error;
    }

    static class InsertErrorResponseSerializer extends JsonSerializer<InsertErrorResponse> {
        @Override
        public void serialize(InsertErrorResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeInsertResponse(value);
        }
    }
}
