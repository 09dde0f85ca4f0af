/*
 * Insert result holding the keys of the inserted features and a count, both fixed at construction.
 * The nested Jackson serializer writes it through ModifyResponseWriter.writeInsertResponse.
 */
package com.zalberio.midev.service.feature.response.json.bean.insert;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@JsonSerialize(using = InsertFeaturesResponse.InsertFeaturesResponseSerializer.class)
public class InsertFeaturesResponse implements Serializable {

    private final List<String> m_keys;
    /**
     * Boxed and unchecked, so a null count reaches writeNumberField unchanged.
     */
    private final Long m_count;

    public InsertFeaturesResponse(List<String> keys, Long count) {
        // A null key list becomes the shared immutable empty list, so getKeys never returns null
        // and the writer emits an empty insertedKeys array.
        m_keys = keys == null ? Collections.EMPTY_LIST : keys;
        m_count = count;
    }

    public List<String> getKeys() {
        return m_keys;
    }

    public Long getCount() {
        return m_count;
    }

    static class InsertFeaturesResponseSerializer extends JsonSerializer<InsertFeaturesResponse> {
        @Override
        public void serialize(InsertFeaturesResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeInsertResponse(value);
        }
    }
}
