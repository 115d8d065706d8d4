// Stand-in of the host platform's bean that offers functions to the expression engine, not the real thing.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;
import java.util.Map;

public class FunctionSupplier {
    private final Map<Id, Function> functions;

    public FunctionSupplier(Map<Id, Function> functions) {
        this.functions = functions;
    }

    public Map<Id, Function> getFunctions() {
        return functions;
    }
}
