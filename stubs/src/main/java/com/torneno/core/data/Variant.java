// Stand-in of the host platform's variant value (a value that keeps its own type), not the real thing.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public class Variant {
    private final Value<?> value;

    public Variant(Value<?> value) {
        this.value = value;
    }

    public Value<?> getValue() {
        return value;
    }
}
