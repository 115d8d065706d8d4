/*
 * Contract for turning an evaluated expression value into the response string, within a session,
 * possibly failing with RpaServletException.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.rpa.errors.RpaServletException;

@FunctionalInterface
public interface EvaluationResultPostProcessor {
    String postProcess(Value<?> value, Session session) throws RpaServletException;
}
