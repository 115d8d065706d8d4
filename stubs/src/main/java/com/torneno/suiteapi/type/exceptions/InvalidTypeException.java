// Stand-in of the host platform's exception for an unknown type, not the real thing.
package com.torneno.suiteapi.type.exceptions;

public class InvalidTypeException extends RuntimeException {
    public InvalidTypeException(String message) {
        super(message);
    }
}
