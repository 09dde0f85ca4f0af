package com.zalberio.midev.common;

import com.zalberio.midev.util.ResourceBundleChain;

public abstract class EnvinsaRuntimeException extends RuntimeException {
    public EnvinsaRuntimeException(String messageKey) {
        throw new UnsupportedOperationException();
    }

    public EnvinsaRuntimeException(String messageKey, Throwable cause) {
        throw new UnsupportedOperationException();
    }

    public EnvinsaRuntimeException(String messageKey, Object... msgArgs) {
        throw new UnsupportedOperationException();
    }

    public EnvinsaRuntimeException(String messageKey, Throwable cause, Object... msgArgs) {
        throw new UnsupportedOperationException();
    }

    protected abstract ResourceBundleChain getResourceBundleChain();
}
