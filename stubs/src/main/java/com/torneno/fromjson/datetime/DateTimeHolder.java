// Stand-in of the host platform's parsed date or date and time, not the real thing.
package com.torneno.fromjson.datetime;

import java.time.LocalDate;
import java.time.ZonedDateTime;

public class DateTimeHolder {
    private final LocalDate date;
    private final ZonedDateTime dateTime;

    public DateTimeHolder(LocalDate date, ZonedDateTime dateTime) {
        this.date = date;
        this.dateTime = dateTime;
    }

    public LocalDate getDate() {
        return date;
    }

    /** Null for a plain date. */
    public ZonedDateTime getDateTime() {
        return dateTime;
    }
}
