package com.zalberio.midev.service.feature;

public class DescribeNamedTablesResponse {
}
