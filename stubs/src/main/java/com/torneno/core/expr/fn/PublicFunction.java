// Stand-in of the host platform's public (user-callable) expression function, not the real thing.
package com.torneno.core.expr.fn;

public abstract class PublicFunction extends Function {
    private static final long serialVersionUID = 1L;
}
