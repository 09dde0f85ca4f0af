/*
 * Writes delete, update and insert results as one JSON object each, through a JacksonWriter that
 * wraps the caller's generator. The response classes' Jackson serializers create a writer per call
 * and hand it the response. Each write method opens an object and writes the count field. It adds
 * an "error" string only when the response is the matching error subclass, then closes and flushes
 * the object.
 */
package com.zalberio.midev.service.feature.response.json.bean;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zalberio.midev.persistence.json.jackson.JacksonWriter;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteFeaturesResponse;
import com.zalberio.midev.service.feature.response.json.bean.insert.InsertErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse;
import com.zalberio.midev.service.feature.response.json.bean.update.UpdateErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse;

public final class ModifyResponseWriter {

    private final JacksonWriter m_jacksonWriter;

    public ModifyResponseWriter(JsonGenerator jsonGenerator) {
        m_jacksonWriter = new JacksonWriter(jsonGenerator);
    }

    public void writeDeleteResponse(DeleteFeaturesResponse value) {
        m_jacksonWriter.writeStartObject();
        // The count's field name depends on isDeleteByPrimaryKey, which stays false unless the
        // caller sets it, so the flag changes the JSON key clients read.
        if (value.isDeleteByPrimaryKey()) {
            m_jacksonWriter.writeNumberField("successfulDeletes", value.getCount());
        } else {
            m_jacksonWriter.writeNumberField("successfullDeletes", value.getCount());
        }
        if (value instanceof DeleteErrorResponse) {
            m_jacksonWriter.writeStringField("error", ((DeleteErrorResponse)value).getError());
        }
        m_jacksonWriter.writeEndObject();
        m_jacksonWriter.flush();
    }

    public void writeUpdateResponse(UpdateFeaturesResponse value) {
        m_jacksonWriter.writeStartObject();
        m_jacksonWriter.writeNumberField("successfulUpdates", value.getCount());
        if (value instanceof UpdateErrorResponse) {
            m_jacksonWriter.writeStringField("error", ((UpdateErrorResponse)value).getError());
        }
        m_jacksonWriter.writeEndObject();
        m_jacksonWriter.flush();
    }

    public void writeInsertResponse(InsertFeaturesResponse value) {
        m_jacksonWriter.writeStartObject();
        m_jacksonWriter.writeNumberField("successfulInserts", value.getCount());
        // The insertedKeys array is written even when there are no keys. InsertFeaturesResponse
        // turns a null list into an empty one, so the array is then empty, not absent.
        m_jacksonWriter.writeArrayFieldStart("insertedKeys");
        for (String key : value.getKeys()) {
            m_jacksonWriter.writeString(key);
        }
        m_jacksonWriter.writeEndArray();
        if (value instanceof InsertErrorResponse) {
            m_jacksonWriter.writeStringField("error", ((InsertErrorResponse)value).getError());
        }
        m_jacksonWriter.writeEndObject();
        // Flushing pushes the finished object to the generator's output before the serializer
        // returns.
        m_jacksonWriter.flush();
    }
}
