// Stand-in of the host platform's reaction (a function the host activates by key), not the real thing.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
    String getKey();

    Value activate(Value[] args);
}
