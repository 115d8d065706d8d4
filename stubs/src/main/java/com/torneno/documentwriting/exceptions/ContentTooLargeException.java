// Stand-in of the host platform's document writing exception, not the real thing.
package com.torneno.documentwriting.exceptions;

import java.io.IOException;

public class ContentTooLargeException extends IOException {
    public ContentTooLargeException(String message) {
        super(message);
    }
}
