// Stand-in of the host platform's JSON listener that turns date texts into dates, not the real thing.
package com.torneno.fromjson.json;

import com.torneno.fromjson.datetime.DateTimeParser;

public class ParseDateListener {
    private final DateTimeParser parser;
    private ConvertToAppianValueListener listener;

    public ParseDateListener(DateTimeParser parser) {
        this.parser = parser;
    }

    public void addListener(ConvertToAppianValueListener listener) {
        this.listener = listener;
    }
}
