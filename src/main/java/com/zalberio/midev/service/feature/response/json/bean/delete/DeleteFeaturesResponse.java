/*
 * Delete result holding the number of deleted rows and a flag for whether the delete went by
 * primary key. The class annotation makes Jackson use the nested serializer, which passes the
 * value to ModifyResponseWriter.writeDeleteResponse.
 */
package com.zalberio.midev.service.feature.response.json.bean.delete;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

import java.io.Serializable;

@JsonSerialize(using = DeleteFeaturesResponse.DeleteFeaturesResponseSerializer.class)
public class DeleteFeaturesResponse implements Serializable {

    private final int m_count;

    /**
     * Not final and not set by the constructor, so it is false until
     * setDeleteByPrimaryKeyOperation is called; the writer reads it to choose the count field
     * name.
     */
    private boolean isDeleteByPrimaryKey;

    public DeleteFeaturesResponse(int count) {
        m_count = count;
    }

    public int getCount() {
        return m_count;
    }

    @JsonIgnore
    public void setDeleteByPrimaryKeyOperation(boolean isDeleteByPrimaryKey) {
        this.isDeleteByPrimaryKey = isDeleteByPrimaryKey;
    }

    public boolean isDeleteByPrimaryKey() {
        return isDeleteByPrimaryKey;
    }

    public static class DeleteFeaturesResponseSerializer extends JsonSerializer<DeleteFeaturesResponse> {
        @Override
        public void serialize(DeleteFeaturesResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeDeleteResponse(value);
        }
    }
}
