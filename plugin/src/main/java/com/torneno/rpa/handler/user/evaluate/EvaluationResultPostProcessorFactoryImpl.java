/*
 * Chooses how an evaluation result is rendered, based on the segment after the evaluate action.
 * When there is no such segment, the result is plain JSON. The conditional segment selects a cast
 * to text and then JSON. Any other segment is rejected.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class EvaluationResultPostProcessorFactoryImpl implements EvaluationResultPostProcessorFactory {
    private final ToJsonFormatPostProcessor toJsonFormatPostProcessor;
    private final CastToStringProcessor castToStringProcessor;

    /**
     * Both processors are built once and returned on every call. The cast processor delegates to
     * the same JSON processor instance.
     */
    public EvaluationResultPostProcessorFactoryImpl(RpaBindingJsonMapper rpaBindingJsonMapper) {
        this.toJsonFormatPostProcessor = new ToJsonFormatPostProcessor(rpaBindingJsonMapper);
        this.castToStringProcessor = new CastToStringProcessor(toJsonFormatPostProcessor);
    }

    @Override
    public EvaluationResultPostProcessor getPostProcessorFromPath(String[] pathParams)
            throws RpaServletException {
        // When the array has no element at the request-type index, the path has no type segment
        // and plain JSON is used. For example, with index 4, an array of 4 elements returns the
        // JSON processor.
        if (pathParams.length - 1 < PathIndices.EVALUATE_ACTION_REQUEST_TYPE_INDEX) {
            return toJsonFormatPostProcessor;
        }

        // The segment is lower-cased, so the comparison with the conditional parameter ignores
        // case.
        String evaluateType = pathParams[PathIndices.EVALUATE_ACTION_REQUEST_TYPE_INDEX].toLowerCase();

        if (PathParameters.CONDITIONAL_EVAL_PATH_PARAM.equals(evaluateType)) {
            return castToStringProcessor;
        }

        // An unknown type segment fails with the invalid-endpoint code, and the segment text is
        // passed in the exception.
        throw new RpaServletException(ErrorCode.RPA_EVALUATION_INVALID_ENDPOINT, evaluateType);
    }
}
