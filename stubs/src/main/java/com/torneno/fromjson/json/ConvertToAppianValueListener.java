// Stand-in of the host platform's JSON listener that builds a typed value, not the real thing.
package com.torneno.fromjson.json;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Json;
import com.torneno.core.expr.portable.Value;
import com.torneno.streamingjson.JsonListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects become dictionaries (or typed values in the reversible form), arrays lists, scalars text, numbers, booleans. */
public class ConvertToAppianValueListener implements JsonListener {
    private final Deque<Object[]> open = new ArrayDeque<>();
    private AppianScriptContext context;
    private Value<?> value;

    public ConvertToAppianValueListener withScriptContext(AppianScriptContext context) {
        this.context = context;
        return this;
    }

    public Value<?> getValue() {
        return value;
    }

    @Override
    public void startObject() {
        open.push(new Object[] {new LinkedHashMap<String, Value<?>>(), null});
    }

    @Override
    public void key(String name) {
        open.peek()[1] = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void endObject() {
        add(Json.object((Map<String, Value<?>>) open.pop()[0], context != null ? context.getSession() : DefaultSession.getDefaultSession()));
    }

    @Override
    public void startArray() {
        open.push(new Object[] {new ArrayList<Value<?>>(), null});
    }

    @Override
    @SuppressWarnings("unchecked")
    public void endArray() {
        add(Json.list((List<Value<?>>) open.pop()[0]));
    }

    @Override
    public void value(Object scalar) {
        add(Json.scalar(scalar));
    }

    @SuppressWarnings("unchecked")
    private void add(Value<?> item) {
        if (open.isEmpty()) {
            value = item;
        } else if (open.peek()[0] instanceof Map) {
            ((Map<String, Value<?>>) open.peek()[0]).put((String) open.peek()[1], item);
        } else {
            ((List<Value<?>>) open.peek()[0]).add(item);
        }
    }
}
