/*
 * Exposes the inherited version management bean to JMX through Spring's annotation, under a
 * Feature Service object name.
 */
package com.zalberio.midev.service.feature.admin;

import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="Spatial Server:type=Feature Service,name=Version",
                 description="The Managed Bean of Feature service for version")
public class VersionMBean extends com.zalberio.midev.admin.VersionMBean {

}
