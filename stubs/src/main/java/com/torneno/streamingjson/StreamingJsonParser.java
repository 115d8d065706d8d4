// Stand-in of the host platform's streaming JSON parser, not the real thing.
package com.torneno.streamingjson;

import com.torneno.fromjson.json.ParseDateListener;
import java.io.Reader;

public class StreamingJsonParser {
    private ParseDateListener listener;

    public static StreamingJsonParser getParser() {
        return new StreamingJsonParser();
    }

    public StreamingJsonParser addListener(ParseDateListener listener) {
        this.listener = listener;
        return this;
    }

    public void parse(Reader reader) {
        throw new UnsupportedOperationException("process issue");
    }
}
