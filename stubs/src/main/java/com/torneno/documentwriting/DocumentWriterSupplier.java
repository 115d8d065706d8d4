// Stand-in of the host platform's supplier of document writers, not the real thing.
package com.torneno.documentwriting;

import java.io.IOException;

public interface DocumentWriterSupplier {
    StreamDocumentWriter getStreamDocWriter(DocumentWriterConfig config) throws IOException;
}
