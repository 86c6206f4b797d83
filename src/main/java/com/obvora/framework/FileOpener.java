/*
 * Opens a named file as a byte stream.
 */
package com.obvora.framework;

import java.io.IOException;
import java.io.InputStream;

public interface FileOpener {
    public InputStream open(String filename) throws IOException;
}
