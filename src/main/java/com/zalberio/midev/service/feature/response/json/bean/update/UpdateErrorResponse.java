package com.zalberio.midev.service.feature.response.json.bean.update;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

/**
 * Response for feature update when errors encountered.
 */
@JsonSerialize(using = UpdateErrorResponse.UpdateErrorResponseSerializer.class)
public final class UpdateErrorResponse extends UpdateFeaturesResponse
{

    /**
     * Writes the JSON through ModifyResponseWriter rather than by bean introspection, so the
     * output shape is set there; the serializer provider is not used.
     */
    static class UpdateErrorResponseSerializer extends JsonSerializer<UpdateErrorResponse> {
        @Override
        public void serialize(UpdateErrorResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeUpdateResponse(value);
        }
    }

    /**
     * Stored as given; the constructor does not check for null or empty text.
     */
    private final String m_error;

    /**
     * Constructs a feature update response with the number of features updated and an error message.
     * @param successfulUpdates Count of successfully updated features.
     * @param error The error message.
     */
    public UpdateErrorResponse(int successfulUpdates, String error)
    {
        // Count of features updated before the error, kept by the superclass.
        super(successfulUpdates);
        m_error = error;
    }

    /**
     * Get the error message.
     * @return The error message.
     */
    public String getError()
    {
        return m_error;
    }
}
