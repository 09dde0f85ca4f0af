/*
 * Exposes the inherited logging management bean to JMX through Spring's annotation, under a
 * Feature Service object name.
 */
package com.zalberio.midev.service.feature.admin;

import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="Spatial Server:type=Feature Service,name=Logging",
         description="The Managed Bean of Feature service for logging")
public class LoggingMBean extends com.zalberio.midev.admin.LoggingMBean {

}
