// Stand-in of the host platform's parser that tries several date parsers in turn, not the real thing.
package com.torneno.fromjson.datetime;

public class CompositeParser implements DateTimeParser {
    private final DateTimeParser[] parsers;

    public CompositeParser(DateTimeParser... parsers) {
        this.parsers = parsers;
    }

    @Override
    public DateTimeHolder parse(String text) {
        for (DateTimeParser parser : parsers) {
            DateTimeHolder holder = parser.parse(text);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }
}
