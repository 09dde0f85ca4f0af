package com.zalberio.midev.service.feature.ws.v1;

public final class FeatureServiceMessageKey {
    /**
     * This is a message key, not message text. Changing it changes which key callers report.
     */
    public static final String MESSAGEKEY_SERVICE_ERROR = "E024001";
    
    private FeatureServiceMessageKey(){
        //a private constructor to stop this class being instantiated.
    }
}
