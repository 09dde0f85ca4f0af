package com.zalberio.midev.language;

import com.zalberio.midev.feature.impl.AllType;

import java.io.Serializable;

/**
 * A named SQL parameter, written @name in the SQL, and its typed value.
 */
public class BoundParameter implements Serializable {
    private final String m_name;
    private final AllType m_value;

    public BoundParameter(String name, AllType value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public AllType getValue() {
        return m_value;
    }
}
