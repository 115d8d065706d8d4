// Stand-in of the host platform's conversions between expression values and API values, not the real thing.
package com.torneno.expr.server;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class ServerAPI {
    private ServerAPI() {
    }

    public static TypedValue valueToTypedValue(Value<?> value) {
        return value.toTypedValue();
    }
}
