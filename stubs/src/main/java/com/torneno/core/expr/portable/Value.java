// Stand-in of the host platform's typed value, not the real thing.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Variant;
import com.torneno.suiteapi.type.TypedValue;
import java.util.Objects;

public class Value<T> {
    public static final Value<?> NULL = new Value<>(Type.VARIANT, null);
    public static final Value<?> TRUE = new Value<>(Type.BOOLEAN, true);
    public static final Value<?> FALSE = new Value<>(Type.BOOLEAN, false);

    private final Type<T> type;
    private final T value;

    public Value(Type<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /** The value a variant holds (through nested variants); this value otherwise. */
    public Value<?> getRuntimeValue() {
        return type == Type.VARIANT && value != null ? ((Variant) value).getValue().getRuntimeValue() : this;
    }

    public String toJson(JsonContext context) {
        return Json.write(this, context, false).toString();
    }

    public TypedValue toTypedValue() {
        return new TypedValue(type.getTypeId(), value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && Objects.equals(((Value<?>) o).type, type) && Objects.deepEquals(((Value<?>) o).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value instanceof Object[] ? java.util.Arrays.deepHashCode((Object[]) value) : value);
    }

    @Override
    public String toString() {
        return type + ":" + (value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : value);
    }
}
