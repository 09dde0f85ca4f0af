/*
 * Delete result that carries the number of successful deletes together with an error message. The
 * annotation routes Jackson to the nested serializer, which writes the count and then the error
 * field through ModifyResponseWriter.writeDeleteResponse.
 */
package com.zalberio.midev.service.feature.response.json.bean.delete;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

@JsonSerialize(using = DeleteErrorResponse.DeleteErrorResponseSerializer.class)
public final class DeleteErrorResponse extends DeleteFeaturesResponse {

    private final String m_error;

    public DeleteErrorResponse( int successfulDeletes, String error ) {
        super(successfulDeletes);
        m_error = error;
    }

    public String getError() {
        return m_error;
    }

    /**
     * The inherited delete-by-primary-key flag still picks the count field name here, and it is
     * false unless setDeleteByPrimaryKeyOperation is called on this response.
     */
    public static class DeleteErrorResponseSerializer extends JsonSerializer<DeleteErrorResponse> {
        @Override
        public void serialize(DeleteErrorResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeDeleteResponse(value);
        }
    }
}
