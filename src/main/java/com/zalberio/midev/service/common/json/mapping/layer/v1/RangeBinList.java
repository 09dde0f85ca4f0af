package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.util.List;

public class RangeBinList {
    public List<RangeBin> getRangeBin() {
        throw new UnsupportedOperationException();
    }
}
