/*
 * Contract for choosing a result post-processor from the request path split into segments.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.rpa.errors.RpaServletException;

@FunctionalInterface
public interface EvaluationResultPostProcessorFactory {
    EvaluationResultPostProcessor getPostProcessorFromPath(String[] pathParams) throws RpaServletException;
}
