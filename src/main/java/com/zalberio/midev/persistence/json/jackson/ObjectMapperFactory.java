package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates the Jackson mappers and generators of the service.
 */
public final class ObjectMapperFactory {
    private static final ObjectMapper DEFAULT = new ObjectMapper();

    private ObjectMapperFactory() {
    }

    /**
     * The shared mapper. Callers must not change its configuration.
     */
    public static ObjectMapper defaultInstance() {
        return DEFAULT;
    }

    /**
     * A new mapper that the caller may configure.
     */
    public static ObjectMapper create() {
        return new ObjectMapper();
    }

    /**
     * A UTF-8 generator over the stream that leaves the stream open when the generator is closed.
     */
    public static JsonGenerator createGenerator(OutputStream out) throws IOException {
        JsonGenerator generator = DEFAULT.getFactory().createGenerator(out, JsonEncoding.UTF8);
        generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        return generator;
    }
}
