package com.zalberio.midev.util;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundles searched in order for a message key.
 */
public class ResourceBundleChain {
    private final List<String> m_baseNames;

    ResourceBundleChain(List<String> baseNames) {
        m_baseNames = baseNames;
    }

    /**
     * The text of the first bundle that has the key, or null. Missing bundles are skipped.
     */
    public String getString(String key, Locale locale) {
        for (String baseName : m_baseNames) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, ResourceBundleChain.class.getClassLoader());
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // no such bundle: try the next one
            }
        }
        return null;
    }
}
