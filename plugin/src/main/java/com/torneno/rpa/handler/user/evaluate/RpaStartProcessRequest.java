/*
 * Holds a start-process request: a uuid, named bindings, and an expression per process binding.
 * Getters return copies or new maps, so callers cannot change the stored fields.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.rpa.conversion.variables.RpaBinding;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.stream.Collectors;

public class RpaStartProcessRequest {
    private String uuid;
    private Map<String, RpaBinding> rpaBindings;
    private Map<String, ExpressionContainer> processBindingExpressions;

    public RpaStartProcessRequest(String uuid, Map<String, RpaBinding> rpaBindings,
            Map<String, ExpressionContainer> processBindingExpressions) {
        this.uuid = uuid;
        this.rpaBindings = rpaBindings;
        this.processBindingExpressions = processBindingExpressions;
    }

    public String getUuid() {
        return uuid;
    }

    public Map<String, RpaBinding> getRpaBindings() {
        // Returns an immutable copy on each call, or an empty immutable map when the field is
        // null.
        return this.rpaBindings == null ? ImmutableMap.of() : ImmutableMap.copyOf(this.rpaBindings);
    }

    public Map<String, String> getProcessBindingExpressions() {
        // Flattens each container to its expression string, keyed by binding name. This needs a
        // non-null map. Collectors.toMap also throws on a null expression value.
        return this.processBindingExpressions.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getExpression()));
    }

    /**
     * Wrapper holding one expression string per process binding.
     */
    private static class ExpressionContainer {
        private String expression;

        public ExpressionContainer(String expression) {
            this.expression = expression;
        }

        public String getExpression() {
            return this.expression;
        }
    }
}
