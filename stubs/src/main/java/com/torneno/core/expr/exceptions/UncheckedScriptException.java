// Stand-in of the host platform's expression exception, not the real thing.
package com.torneno.core.expr.exceptions;

public class UncheckedScriptException extends RuntimeException {
    public UncheckedScriptException(String message) {
        super(message);
    }

    public UncheckedScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
