/*
 * Holds an expression's text with its named bindings. Its getters return an empty map instead of
 * null.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.rpa.conversion.variables.RpaBinding;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RpaEvaluateRequest {
    private String expression;
    private Map<String, RpaBinding> rpaBindings;
    private Map<String, Map<String, RpaBinding>> bindings;

    public RpaEvaluateRequest(String expression, Map<String, RpaBinding> rpaBindings) {
        this.expression = expression;
        this.rpaBindings = rpaBindings;
    }

    public String getExpression() {
        return expression;
    }

    public Map<String, RpaBinding> getRpaBindings() {
        // A null field yields a new, modifiable empty map. Otherwise the getter returns a
        // read-only view of the stored map.
        return rpaBindings == null ? new HashMap<>() : Collections.unmodifiableMap(rpaBindings);
    }

    // bindings is never set by this class; an empty map is returned when it is absent
    public Map<String, Map<String, RpaBinding>> getBindings() {
        return bindings == null ? new HashMap<>() : Collections.unmodifiableMap(bindings);
    }
}
