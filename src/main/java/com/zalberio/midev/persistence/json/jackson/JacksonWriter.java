/*
 * Wraps a JsonGenerator so callers can write JSON without handling checked exceptions. Each public
 * method passes its generator call to call, which rethrows an IOException as UncheckedIOException
 * with the original as cause. Callers must still follow the generator's order of start, field and
 * end calls, because Jackson reports an out-of-place call as an IOException subtype, which then
 * surfaces here unchecked.
 */
package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A thin wrapper over a JsonGenerator that turns IOException into UncheckedIOException.
 */
public class JacksonWriter {
    /**
     * Like Runnable but allowed to throw IOException, so lambdas can hold generator calls.
     */
    private interface Write {
        void run() throws IOException;
    }

    private final JsonGenerator m_generator;

    public JacksonWriter(JsonGenerator generator) {
        m_generator = generator;
    }

    private static void call(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeStartObject() {
        call(() -> m_generator.writeStartObject());
    }

    public void writeEndObject() {
        call(() -> m_generator.writeEndObject());
    }

    public void writeNumberField(String name, int value) {
        call(() -> m_generator.writeNumberField(name, value));
    }

    /**
     * Writes null for a null value.
     */
    public void writeNumberField(String name, Long value) {
        // Writes the name and the value separately, so that a null Long becomes JSON null instead
        // of an unboxing NullPointerException.
        call(() -> {
            m_generator.writeFieldName(name);
            if (value == null) {
                m_generator.writeNull();
            } else {
                m_generator.writeNumber(value.longValue());
            }
        });
    }

    public void writeStringField(String name, String value) {
        call(() -> m_generator.writeStringField(name, value));
    }

    public void writeArrayFieldStart(String name) {
        call(() -> m_generator.writeArrayFieldStart(name));
    }

    public void writeString(String value) {
        call(() -> m_generator.writeString(value));
    }

    public void writeEndArray() {
        call(() -> m_generator.writeEndArray());
    }

    /**
     * The generator buffers output, so without this call bytes may not yet be in the target
     * stream.
     */
    public void flush() {
        call(() -> m_generator.flush());
    }
}
