// Stand-in of the host platform's factory of the ISO date parser, not the real thing.
package com.torneno.fromjson.datetime;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public final class DateTimeCompositeParserFactory {
    private DateTimeCompositeParserFactory() {
    }

    /** Reads ISO dates (2020-01-03) and ISO date-times with an offset or zone (2020-01-03T10:00:00Z). */
    public static DateTimeParser createWithIsoEnabled() {
        return text -> {
            try {
                if (text.length() == 10) {
                    return new DateTimeHolder(LocalDate.parse(text), null);
                }
                ZonedDateTime dateTime = ZonedDateTime.parse(text, DateTimeFormatter.ISO_DATE_TIME);
                return new DateTimeHolder(dateTime.toLocalDate(), dateTime);
            } catch (DateTimeParseException e) {
                return null;
            }
        };
    }
}
