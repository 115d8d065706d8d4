// Stand-in of the host platform's service context (who calls, in which locale and time zone), not the real thing.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;

public interface ServiceContext {
    String getUsername();

    Locale getLocale();

    TimeZone getTimeZone();
}
