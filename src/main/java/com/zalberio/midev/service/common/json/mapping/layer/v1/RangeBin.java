package com.zalberio.midev.service.common.json.mapping.layer.v1;

/**
 * One range as JSON: its lower and upper bound, each a JSON number or string.
 */
public class RangeBin {
    private Object m_lowerBound;
    private Object m_upperBound;

    public Object getLowerBound() {
        return m_lowerBound;
    }

    public void setLowerBound(Object value) {
        m_lowerBound = value;
    }

    public Object getUpperBound() {
        return m_upperBound;
    }

    public void setUpperBound(Object value) {
        m_upperBound = value;
    }
}
