package com.zalberio.midev.util;

public class ResourceBundleChain {
}
