// Stand-in of the host platform's field of a data type, not the real thing.
package com.torneno.core.type;

import com.torneno.core.expr.portable.Type;

public class InstanceProperty {
    private final String name;
    private final Type<?> type;

    public InstanceProperty(String name, Type<?> type) {
        this.name = name;
        this.type = type;
    }

    public Type<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
