package com.zalberio.midev.admin;

public class LoggingMBean {
}
