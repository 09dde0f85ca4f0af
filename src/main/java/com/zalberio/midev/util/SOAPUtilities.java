package com.zalberio.midev.util;

import com.zalberio.midev.logging.Logger;

public final class SOAPUtilities {
    public static void trace(String prefix, Logger logger, Object request) {
        throw new UnsupportedOperationException();
    }
}
