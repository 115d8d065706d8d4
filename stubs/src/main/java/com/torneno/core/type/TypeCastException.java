// Stand-in of the host platform's exception for a value that cannot be cast to a type, not the real thing.
package com.torneno.core.type;

public class TypeCastException extends RuntimeException {
    public TypeCastException(String message) {
        super(message);
    }
}
