// Stand-in of the host platform's variable bindings of an evaluation, not the real thing.
package com.torneno.core.expr.bind;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppianBindings {
    private final Map<Id, Value<?>> values = new LinkedHashMap<>();

    public void set(Domain domain, String name, Value<?> value) {
        values.put(new Id(domain, name), value);
    }

    public Value<?> get(Id id) {
        return values.get(id);
    }

    public int size() {
        return values.size();
    }
}
