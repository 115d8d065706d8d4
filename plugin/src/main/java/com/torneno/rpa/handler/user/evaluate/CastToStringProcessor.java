/*
 * Turns an evaluation result into text by first casting it to the STRING type and then passing it
 * to the JSON post-processor.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.type.TypeCastException;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class CastToStringProcessor implements EvaluationResultPostProcessor {
    private final ToJsonFormatPostProcessor toJsonFormatPostProcessor;

    public CastToStringProcessor(ToJsonFormatPostProcessor toJsonFormatPostProcessor) {
        this.toJsonFormatPostProcessor = toJsonFormatPostProcessor;
    }

    @Override
    public String postProcess(Value<?> value, Session session) throws RpaServletException {
        try {
            // Because the cast happens first, the JSON mapper always receives a text value.
            return toJsonFormatPostProcessor.postProcess(Type.STRING.cast(value, session), session);
        } catch (TypeCastException e) {
            // A value that cannot be cast to text becomes an RpaServletException with the
            // conditional-must-cast-to-string code and the cast's message.
            throw new RpaServletException(ErrorCode.RPA_EVALUATION_CONDITIONAL_MUST_CAST_TO_STRING, e.getMessage());
        }
    }
}
