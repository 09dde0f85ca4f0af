/*
 * Checks the feature service's administration surface against a TestServer running in the same
 * JVM: log level and version through MBeans on the platform server, the configuration-location
 * endpoint, and a configuration reload. Tests that change shared state restore it in finally
 * blocks.
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.service.feature.ws.v1.FeatureServiceProxy;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/** The JMX logging and version beans, the configuration location and a configuration reload. */
class AdministrationTest {
    private static final MBeanServer JMX = ManagementFactory.getPlatformMBeanServer();

    @Test
    void readsAndSetsTheLogLevelOverJmx() throws Exception {
        TestServer.start();
        ObjectName name = new ObjectName("Spatial Server:type=Feature Service,name=Logging");
        Logger service = Logger.getLogger(FeatureServiceProxy.class.getName());
        // The current level is saved so the finally block can restore it even when an assertion
        // fails.
        String level = (String) JMX.getAttribute(name, "LogLevel");
        try {
            JMX.setAttribute(name, new Attribute("LogLevel", "FINE"));
            assertEquals("FINE", JMX.getAttribute(name, "LogLevel"));
            // Setting the bean attribute must change the java.util.logging logger named after
            // FeatureServiceProxy, not just the value read back.
            assertTrue(service.isLoggable(Level.FINE));
            JMX.setAttribute(name, new Attribute("LogLevel", "WARNING"));
            assertEquals("WARNING", JMX.getAttribute(name, "LogLevel"));
            assertFalse(service.isLoggable(Level.INFO));
        } finally {
            JMX.setAttribute(name, new Attribute("LogLevel", level));
        }
    }

    @Test
    void readsTheVersionOverJmx() throws Exception {
        TestServer.start();
        assertEquals("1.0.0", JMX.getAttribute(new ObjectName("Spatial Server:type=Feature Service,name=Version"), "Version"));
    }

    @Test
    void answersTheConfigurationLocation() throws Exception {
        // The expected value always has exactly one leading slash, e.g. "/srv/a.properties" stays
        // as it is and "C:\a" becomes "/C:\a".
        assertEquals("/" + TestServer.config().toString().replaceFirst("^/", ""),
                     TestServer.json("/internal/configuration/location").get("location").asText());
    }

    @Test
    void reloadsTheConfiguration() throws Exception {
        TestServer.start();
        String original = Files.readString(TestServer.config());
        try {
            // Appending a line that maps a new table name to CITIES must make that name appear
            // after a reload.
            Files.writeString(TestServer.config(), original + "\ntable./Samples/Extra=CITIES\n");
            reload();
            assertTrue(tables().contains("/Samples/Extra"));
        } finally {
            Files.writeString(TestServer.config(), original);
            reload();
        }
        // This check comes after the restoring reload, which shows that a reload also drops tables
        // removed from the file.
        assertFalse(tables().contains("/Samples/Extra"));
    }

    private static void reload() {
        // These tests make the service re-read its configuration by calling requireInitialization
        // with an empty list.
        TestServer.bean(FeatureServiceProxy.class).requireInitialization(Collections.emptyList());
    }

    private static String tables() throws Exception {
        return TestServer.json("/tables.json").get("Tables").toString();
    }
}
