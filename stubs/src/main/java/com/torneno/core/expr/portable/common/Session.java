// Stand-in of the host platform's expression session (locale and time zone of casts), not the real thing.
package com.torneno.core.expr.portable.common;

import java.util.Locale;
import java.util.TimeZone;

public interface Session {
    Locale getLocale();

    TimeZone getTimeZone();
}
