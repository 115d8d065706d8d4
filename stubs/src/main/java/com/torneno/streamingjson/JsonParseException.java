// Stand-in of the host platform's exception of its streaming JSON parser, not the real thing.
package com.torneno.streamingjson;

public class JsonParseException extends RuntimeException {
    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
