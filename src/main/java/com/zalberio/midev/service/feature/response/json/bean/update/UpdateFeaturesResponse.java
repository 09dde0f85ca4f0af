package com.zalberio.midev.service.feature.response.json.bean.update;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalberio.midev.service.feature.response.json.bean.ModifyResponseWriter;

import java.io.Serializable;

/**
 * The HTTP response for feature update operations.
 */
@JsonSerialize(using = UpdateFeaturesResponse.UpdateFeaturesResponseSerializer.class)
public class UpdateFeaturesResponse implements Serializable
{

    /**
     * Bound through the class annotation, so Jackson always hands this type to
     * ModifyResponseWriter instead of reading its getters.
     */
    static class UpdateFeaturesResponseSerializer extends JsonSerializer<UpdateFeaturesResponse> {
        @Override
        public void serialize(UpdateFeaturesResponse value, JsonGenerator jsonGenerator, SerializerProvider provider) {
            ModifyResponseWriter writer = new ModifyResponseWriter(jsonGenerator);
            writer.writeUpdateResponse(value);
        }
    }


    /**
     * Not checked on construction; any int, including zero or negative, is serialized as given.
     */
    private final int m_count;

    /**
     * Constructs a feature update response with the number of features updated.
     * @param count The count of updated features.
     */
    public UpdateFeaturesResponse(int count)
    {
        m_count = count;
    }

    /**
     * Gets the number of updated features.
     * @return The number of updated features.
     */
    public int getCount()
    {
        return m_count;
    }

}
