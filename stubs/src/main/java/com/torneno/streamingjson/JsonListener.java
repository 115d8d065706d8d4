// Stand-in of the host platform's receiver of streaming JSON events, not the real thing.
package com.torneno.streamingjson;

public interface JsonListener {
    void startObject();

    void key(String name);

    void endObject();

    void startArray();

    void endArray();

    /** A text, an Integer or Double, a Boolean, null, or a value an earlier listener converted. */
    void value(Object value);
}
