// Stand-in of the host platform's parsed expression, not the real thing.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.Value;

public class Parse {
    public Value<?> eval(AppianScriptContext context) {
        throw new UnsupportedOperationException("expressions issue");
    }
}
