package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class ObjectMapperFactory {
    public static ObjectMapper defaultInstance() {
        return new ObjectMapper();
    }

    public static ObjectMapper create() {
        return new ObjectMapper();
    }
}
