// Stand-in of the host platform's base of date parsers, not the real thing.
package com.torneno.fromjson.datetime;

import java.time.DateTimeException;

public abstract class AbstractDateTimeParser implements DateTimeParser {
    protected abstract DateTimeHolder parseDateTime(String dateAsJson);

    public abstract String getDateFormat();

    public abstract String getTimeFormat();

    public abstract String getZoneFormat();

    @Override
    public DateTimeHolder parse(String text) {
        try {
            return parseDateTime(text);
        } catch (DateTimeException e) {
            return null;
        }
    }
}
