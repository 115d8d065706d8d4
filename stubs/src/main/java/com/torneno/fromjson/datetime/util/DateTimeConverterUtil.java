// Stand-in of the host platform's date conversion helper, not the real thing.
package com.torneno.fromjson.datetime.util;

import com.torneno.fromjson.datetime.DateTimeHolder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;

public final class DateTimeConverterUtil {
    private DateTimeConverterUtil() {
    }

    /** A date-time in the parsed zone (UTC when none was parsed); a plain date when no time of day was parsed. */
    public static DateTimeHolder parseDateTimeWithTimezone(TemporalAccessor parsed, LocalDate date) {
        if (!parsed.isSupported(ChronoField.HOUR_OF_DAY)) {
            return new DateTimeHolder(date, null);
        }
        ZoneId zone = parsed.query(TemporalQueries.zone());
        LocalTime time = LocalTime.from(parsed);
        return new DateTimeHolder(date, ZonedDateTime.of(date, time, zone == null ? ZoneId.of("UTC") : zone));
    }
}
