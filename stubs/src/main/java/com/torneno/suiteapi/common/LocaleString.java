// Stand-in of the host platform's text in several locales, not the real thing.
package com.torneno.suiteapi.common;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleString {
    private final Map<Locale, String> values = new LinkedHashMap<>();

    public LocaleString(Locale locale, String value) {
        values.put(locale, value);
    }

    public String retrieveValueForLocaleOrFirstAvailable(Locale locale) {
        String value = values.get(locale);
        return value != null ? value : values.values().stream().findFirst().orElse(null);
    }
}
