package com.zalberio.midev.common;

import com.zalberio.midev.util.ResourceBundleChain;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * An unchecked exception whose message is a key. The text is looked up in the subclass's
 * ResourceBundleChain when the message is read and formatted with the arguments.
 */
public abstract class EnvinsaRuntimeException extends RuntimeException {
    private static final Object[] NO_ARGS = new Object[0];

    private final String m_messageKey;
    private final Object[] m_messageArgs;

    public EnvinsaRuntimeException(String messageKey) {
        this(messageKey, null, NO_ARGS);
    }

    public EnvinsaRuntimeException(String messageKey, Throwable cause) {
        this(messageKey, cause, NO_ARGS);
    }

    public EnvinsaRuntimeException(String messageKey, Object... msgArgs) {
        this(messageKey, null, msgArgs);
    }

    public EnvinsaRuntimeException(String messageKey, Throwable cause, Object... msgArgs) {
        super(messageKey, cause);
        m_messageKey = messageKey;
        m_messageArgs = msgArgs == null ? NO_ARGS : msgArgs;
    }

    protected abstract ResourceBundleChain getResourceBundleChain();

    public String getMessageKey() {
        return m_messageKey;
    }

    /**
     * The message in the default locale.
     */
    @Override
    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    /**
     * The key's text in the given locale, formatted with the arguments. A key with no text gives
     * the key followed by the arguments.
     */
    public String getLocalizedMessage(Locale locale) {
        ResourceBundleChain chain = getResourceBundleChain();
        String text = chain == null ? null : chain.getString(m_messageKey, locale);
        if (text == null) {
            return m_messageArgs.length == 0 ? m_messageKey : m_messageKey + " " + Arrays.toString(m_messageArgs);
        }
        return new MessageFormat(text, locale).format(m_messageArgs);
    }
}
