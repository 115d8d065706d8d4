// Stand-in of the host platform's dictionary value (ordered keys to typed values), not the real thing.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
    private final Map<String, Value<?>> entries;

    public Dictionary(Map<String, Value<?>> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    public Map<String, Value<?>> asMap() {
        return entries;
    }

    public Value<?> getValue(String key) {
        return get(key);
    }

    public Value<?> get(String key) {
        Value<?> value = entries.get(key);
        return value == null ? Value.NULL : value;
    }

    public Object getAtKey(String key) {
        return get(key).getValue();
    }

    public String toString(Session session) {
        throw new UnsupportedOperationException("expressions issue");
    }
}
