package com.zalberio.midev.configuration;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives access to one configuration document.
 */
public interface IConfigurationReader {
    /**
     * Opens the document. The caller closes the stream.
     */
    InputStream open() throws IOException;
}
