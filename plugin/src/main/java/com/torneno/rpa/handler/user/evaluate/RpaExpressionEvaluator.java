/*
 * Evaluates a parsed expression with its bindings, in a script context built for the current user,
 * and can cast the result to a requested type. Each evaluation builds a new context, so the user
 * comes from the supplier at the time of the call.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Parse;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.UncheckedScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.conversion.RpaEvaluateRequestConverter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * Class that can do two different types of evaluations, given an ExpressionWithBindings object.
 */
public class RpaExpressionEvaluator {
    /**
     * Supplies the service context of the user on whose behalf expressions run.
     */
    private final CurrentUserSupplier currentUserSupplier;

    public RpaExpressionEvaluator(CurrentUserSupplier currentUserSupplier) {
        this.currentUserSupplier = currentUserSupplier;
    }

    /**
     * Evaluates the expression and casts the result to the given type.
     */
    public <T> Value<T> evaluateExpressionWithCast(RpaEvaluateRequestConverter.ExpressionWithBindings expressionWithBindings, Type<T> cast) throws RpaServletException {
        Value<?> value = evaluateExpression(expressionWithBindings);
        // The cast runs in a second, new context with empty bindings rather than the expression's
        // bindings. Cast errors are not caught here.
        return cast.cast(value, buildScriptContext(new AppianBindings()));
    }

    /**
     * Evaluates the expression with its bindings as the current user.
     */
    public Value<?> evaluateExpression(RpaEvaluateRequestConverter.ExpressionWithBindings expressionWithBindings) throws RpaServletException {
        AppianBindings appianBindings = expressionWithBindings.getAppianBindings();
        Parse parse = expressionWithBindings.getParse();
        try {
            AppianScriptContext appianScriptContext = buildScriptContext(appianBindings);
            // Parsing has already happened upstream; only evaluation takes place here.
            return parse.eval(appianScriptContext);
        } catch (ExpressionRuntimeException | UncheckedScriptException e) {
            // Only these two runtime exception types are translated to the evaluation-exception
            // code with their message. Other exceptions propagate unchanged.
            throw new RpaServletException(ErrorCode.RPA_EVALUATION_EXPRESSION_EVALUATION_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Combines the given bindings with the current user's service context into a fresh script
     * context.
     */
    private AppianScriptContext buildScriptContext(AppianBindings appianBindings) {
        return AppianScriptContextBuilder.init()
               .bindings(appianBindings)
               .serviceContext(currentUserSupplier.get())
               .build();
    }
}
