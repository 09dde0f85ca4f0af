package com.zalberio.midev.persistence.json.jackson.attribute.type;

public abstract class AbstractDataType {
    public String getName() {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) {
    }
}
