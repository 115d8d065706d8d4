// Stand-in of the host platform's JSON listener that turns date texts into dates, not the real thing.
package com.torneno.fromjson.json;

import com.torneno.core.expr.portable.Type;
import com.torneno.fromjson.datetime.DateTimeHolder;
import com.torneno.fromjson.datetime.DateTimeParser;
import com.torneno.streamingjson.JsonListener;

public class ParseDateListener implements JsonListener {
    private final DateTimeParser parser;
    private JsonListener listener;

    public ParseDateListener(DateTimeParser parser) {
        this.parser = parser;
    }

    public void addListener(JsonListener listener) {
        this.listener = listener;
    }

    @Override
    public void startObject() {
        listener.startObject();
    }

    @Override
    public void key(String name) {
        listener.key(name);
    }

    @Override
    public void endObject() {
        listener.endObject();
    }

    @Override
    public void startArray() {
        listener.startArray();
    }

    @Override
    public void endArray() {
        listener.endArray();
    }

    /** A text the parser reads becomes a date, or a date and time when it has a time of day. */
    @Override
    public void value(Object value) {
        DateTimeHolder parsed = value instanceof String ? parser.parse((String) value) : null;
        if (parsed == null) {
            listener.value(value);
        } else {
            listener.value(parsed.getDateTime() == null ? Type.DATE.valueOf(parsed.getDate())
                : Type.TIMESTAMP.valueOf(parsed.getDateTime().toInstant()));
        }
    }
}
