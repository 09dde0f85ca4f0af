package com.zalberio.midev.admin;

public class VersionMBean {
}
