// Stand-in of the host platform's variant value (a value that keeps its own type), not the real thing.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;
import java.util.Objects;

public class Variant {
    private final Value<?> value;

    public Variant(Value<?> value) {
        this.value = value;
    }

    public Value<?> getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Variant && Objects.equals(((Variant) o).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
