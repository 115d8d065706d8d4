// Stand-in of the host platform's expression exception, not the real thing.
package com.torneno.core.expr.exceptions;

public class ExpressionRuntimeException extends RuntimeException {
    public ExpressionRuntimeException(String message) {
        super(message);
    }

    public ExpressionRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
