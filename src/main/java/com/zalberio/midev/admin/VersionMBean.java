/*
 * Exposes the service version as a JMX attribute, read from a properties resource on the
 * classpath.
 */
package com.zalberio.midev.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.jmx.export.annotation.ManagedAttribute;

/**
 * Reports the project version, read from the resource that Maven fills in at build time.
 */
public class VersionMBean {
    private static final String RESOURCE = "/com/zalberio/midev/service/feature/version.properties";

    @ManagedAttribute(description = "The version of the service")
    public String getVersion() {
        // The resource is read again on every call and not cached. A missing resource or a missing
        // version key gives null, and a read error becomes UncheckedIOException.
        try (InputStream in = VersionMBean.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty("version");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
