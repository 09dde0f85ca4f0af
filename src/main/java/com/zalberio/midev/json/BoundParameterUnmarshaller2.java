package com.zalberio.midev.json;

import com.zalberio.midev.language.BoundParameter;
import java.util.List;

public final class BoundParameterUnmarshaller2 {
    public static List<BoundParameter> parse(String json) {
        throw new UnsupportedOperationException();
    }
}
