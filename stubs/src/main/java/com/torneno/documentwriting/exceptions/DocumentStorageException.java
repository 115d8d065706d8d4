// Stand-in of the host platform's document writing exception, not the real thing.
package com.torneno.documentwriting.exceptions;

import java.io.IOException;

public class DocumentStorageException extends IOException {
    public DocumentStorageException(String message) {
        super(message);
    }
}
