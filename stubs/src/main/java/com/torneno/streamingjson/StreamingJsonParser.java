// Stand-in of the host platform's streaming JSON parser, not the real thing.
package com.torneno.streamingjson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import java.io.IOException;
import java.io.Reader;

public class StreamingJsonParser {
    private JsonListener listener;

    public static StreamingJsonParser getParser() {
        return new StreamingJsonParser();
    }

    public StreamingJsonParser addListener(JsonListener listener) {
        this.listener = listener;
        return this;
    }

    /** Reads one JSON value and reports it to the listener; malformed or trailing text gives JsonParseException. */
    public void parse(Reader reader) {
        try {
            JsonReader json = new JsonReader(reader);
            read(json);
            if (json.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Text after the JSON value", null);
            }
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }

    private void read(JsonReader json) throws IOException {
        switch (json.peek()) {
            case BEGIN_OBJECT:
                json.beginObject();
                listener.startObject();
                while (json.hasNext()) {
                    listener.key(json.nextName());
                    read(json);
                }
                json.endObject();
                listener.endObject();
                break;
            case BEGIN_ARRAY:
                json.beginArray();
                listener.startArray();
                while (json.hasNext()) {
                    read(json);
                }
                json.endArray();
                listener.endArray();
                break;
            case NUMBER:
                String number = json.nextString();
                listener.value(number.matches("-?\\d{1,10}") && Math.abs(Long.parseLong(number)) <= Integer.MAX_VALUE
                    ? (Object) Integer.valueOf(number) : (Object) Double.valueOf(number));
                break;
            case BOOLEAN:
                listener.value(json.nextBoolean());
                break;
            case NULL:
                json.nextNull();
                listener.value(null);
                break;
            default:
                listener.value(json.nextString());
        }
    }
}
