// Stand-in of the host platform's expression parser, not the real thing.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;

public final class ParseFactory {
    private ParseFactory() {
    }

    public static Parse create(String expression) throws ScriptException {
        throw new UnsupportedOperationException("expressions issue");
    }
}
