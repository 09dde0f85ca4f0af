package com.zalberio.midev.service.common.json.mapping.layer.v1;

public class RangeBin {
    public void setLowerBound(Object value) {
    }

    public void setUpperBound(Object value) {
    }
}
