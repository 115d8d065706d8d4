// Stand-in of the host platform's message formatter, not the real thing.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
    private final Locale locale;

    public LocaleFormatter(Locale locale) {
        this.locale = locale == null ? Locale.US : locale;
    }

    public String format(String pattern, Object... args) {
        return new MessageFormat(pattern, locale).format(args == null ? new Object[0] : args);
    }
}
