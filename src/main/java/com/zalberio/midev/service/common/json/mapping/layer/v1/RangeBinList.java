package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranges of a table expression as JSON: {@code {"rangeBin": [...]}}.
 */
public class RangeBinList {
    private final List<RangeBin> m_rangeBin = new ArrayList<>();

    /**
     * The live list of ranges.
     */
    public List<RangeBin> getRangeBin() {
        return m_rangeBin;
    }
}
