// Stand-in of the host platform's dictionary value (ordered keys to typed values; also holds records), not the real thing.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class Dictionary {
    private final Map<String, Value<?>> entries;

    public Dictionary(Map<String, Value<?>> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    public Map<String, Value<?>> asMap() {
        return Collections.unmodifiableMap(entries);
    }

    public Value<?> getValue(String key) {
        return get(key);
    }

    public Value<?> get(String key) {
        Value<?> value = entries.get(key);
        return value == null ? Value.NULL : value;
    }

    /** The value at the key, matched exactly or else ignoring case; null when there is none. */
    public Value<?> find(String key) {
        Value<?> value = entries.get(key);
        return value != null ? value : entries.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(key))
            .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    public Object getAtKey(String key) {
        return get(key).getValue();
    }

    /** [key:value, ...] with each value as text in the session's locale and time zone. */
    public String toString(Session session) {
        return entries.entrySet().stream().map(e -> e.getKey() + ":" + Type.text(e.getValue(), session, true))
            .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dictionary && ((Dictionary) o).entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
