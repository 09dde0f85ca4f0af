package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;

public class JacksonWriter {
    public JacksonWriter(JsonGenerator generator) {
    }

    public void writeStartObject() {
    }

    public void writeEndObject() {
    }

    public void writeNumberField(String name, int value) {
    }

    public void writeNumberField(String name, Long value) {
    }

    public void writeStringField(String name, String value) {
    }

    public void writeArrayFieldStart(String name) {
    }

    public void writeString(String value) {
    }

    public void writeEndArray() {
    }

    public void flush() {
    }
}
