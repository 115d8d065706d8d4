package com.torneno.rpa.conversion;

import com.torneno.fromjson.datetime.AbstractDateTimeParser;
import com.torneno.fromjson.datetime.DateTimeHolder;
import com.torneno.fromjson.datetime.util.DateTimeConverterUtil;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Parses dates in the form of the DEFAULT_FORMAT example into a DateTimeHolder that carries the
 * zone.
 */
public class RpaDateParser extends AbstractDateTimeParser {
  private static final String FORMAT_LABEL = "ISO";

  /**
   * Default date pattern. Example: Fri Jan 03 00:00:00 CST 2020
   */
  private static final String DEFAULT_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
  /**
   * Bound to the US locale, so day and month names such as "Fri" and "Jan" parse whatever the JVM
   * default locale is.
   */
  private static final DateTimeFormatter FORMATTER =
      new DateTimeFormatterBuilder()
      .appendPattern(DEFAULT_FORMAT)
      .toFormatter(Locale.US);

  @Override
  protected DateTimeHolder parseDateTime(String dateAsJson) throws DateTimeException {
    // Text that does not match the pattern throws a DateTimeException subtype. LocalDate.from
    // needs the yyyy, MMM and dd fields, which the pattern always supplies.
    final TemporalAccessor ta = FORMATTER.parse(dateAsJson);
    final LocalDate ld = LocalDate.from(ta);
    return DateTimeConverterUtil.parseDateTimeWithTimezone(ta, ld);
  }

  /**
   * All three format getters return the same "ISO" label.
   */
  @Override
  public String getDateFormat() {
    return FORMAT_LABEL;
  }

  @Override
  public String getTimeFormat() {
    return FORMAT_LABEL;
  }

  @Override
  public String getZoneFormat() {
    return FORMAT_LABEL;
  }
}
