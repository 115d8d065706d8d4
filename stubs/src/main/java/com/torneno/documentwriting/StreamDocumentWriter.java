// Stand-in of the host platform's writer of a document from a stream, not the real thing.
package com.torneno.documentwriting;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface StreamDocumentWriter extends Closeable {
    void createDocument(FileResolution fileName) throws IOException;

    void write(InputStream content) throws IOException;

    Long getCurrentId();
}
