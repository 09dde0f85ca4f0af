/*
 * Runtime exception for feature-service failures that passes a message key, an optional cause and
 * optional message arguments to its base class, and supplies one shared bundle chain that names
 * the feature bundle before the common one.
 */
package com.zalberio.midev.service.feature.ws.v1;

import com.zalberio.midev.common.EnvinsaRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

public class FeatureRuntimeException extends EnvinsaRuntimeException {

    private static final ResourceBundleChain ENV_COM_RBC = ResourceBundleChainFactory.
        getResourceBundleChain("com.zalberio.midev.feature.resource.Feature", "com.zalberio.midev.service.common.Common");

    public FeatureRuntimeException(final String messageKey) {
        super(messageKey);
    }

    public FeatureRuntimeException(final String messageKey, final Throwable cause) {
        super(messageKey, cause);
    }
    
    /**
     * A call with the key and a single Throwable binds to the cause constructor above rather than
     * this one, because Java tries non-varargs overloads first.
     */
    public FeatureRuntimeException(String messageKey, Object... msgArgs) {
        super(messageKey, msgArgs);
    }

    public FeatureRuntimeException(String messageKey, Throwable cause, Object... msgArgs) {
        super(messageKey, cause, msgArgs);
    }

    protected ResourceBundleChain getResourceBundleChain() {
        return ENV_COM_RBC;
    }
}
