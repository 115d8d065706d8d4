// Stand-in of the host platform's parser of dates and times found in JSON text, not the real thing.
package com.torneno.fromjson.datetime;

public interface DateTimeParser {
    /** The parsed date and time, or null when the text is not in this parser's form. */
    DateTimeHolder parse(String text);
}
