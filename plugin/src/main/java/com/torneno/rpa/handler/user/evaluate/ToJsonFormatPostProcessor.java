/*
 * The default result renderer, which serializes an evaluated value to JSON text through
 * RpaBindingJsonMapper.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;

public class ToJsonFormatPostProcessor implements EvaluationResultPostProcessor {
    private final RpaBindingJsonMapper rpaBindingJsonMapper;

    public ToJsonFormatPostProcessor(RpaBindingJsonMapper rpaBindingJsonMapper) {
        this.rpaBindingJsonMapper = rpaBindingJsonMapper;
    }

    @Override
    public String postProcess(Value<?> value, Session session) {
        // The string returned here is the final response text for either processor path.
        return rpaBindingJsonMapper.toJson(value);
    }
}
