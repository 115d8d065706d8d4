/*
 * Evaluates an expression sent in the request body and writes the post-processed result as JSON.
 * Each request passes through a fixed chain: the body parser, the converter to an expression with
 * bindings, the evaluator, then a post-processor chosen from the request path. The post-processor
 * formats the value using a session built from the current user's locale and time zone. supports()
 * claims requests whose v1 path holds the evaluate segment.
 */
package com.torneno.rpa.handler.user;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.common.SessionImpl;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.conversion.RpaEvaluateRequestConverter;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.handler.user.evaluate.EvaluationResultPostProcessor;
import com.torneno.rpa.handler.user.evaluate.EvaluationResultPostProcessorFactory;
import com.torneno.rpa.handler.user.evaluate.RpaEvaluateRequest;
import com.torneno.rpa.handler.user.evaluate.RpaExpressionEvaluator;
import com.torneno.rpa.handler.user.evaluate.RpaRequestBodyParser;
import com.torneno.rpa.utils.PathParser;
import com.torneno.rpa.utils.RpaResultWriter;
import com.torneno.services.ServiceContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class ExpressionEvaluationRequestHandler extends AbstractRequestHandler {
    private final PathParser pathParser;
    private final CurrentUserSupplier currentUserSupplier;
    private final ErrorReporter errorReporter;
    private final EvaluationResultPostProcessorFactory evaluationResultPostProcessorFactory;
    private final RpaRequestBodyParser requestBodyParser;
    private final RpaEvaluateRequestConverter evaluateRequestConverter;
    private final RpaExpressionEvaluator evaluator;
    private final RpaResultWriter resultWriter;

    public ExpressionEvaluationRequestHandler(final ContextFacade contextFacade,
                                              final PathParser pathParser,
                                              final CurrentUserSupplier currentUserSupplier,
                                              final ErrorReporter errorReporter,
                                              final EvaluationResultPostProcessorFactory evaluationResultPostProcessorFactory,
                                              final RpaRequestBodyParser requestBodyParser,
                                              final RpaEvaluateRequestConverter evaluateRequestConverter,
                                              final RpaExpressionEvaluator evaluator,
                                              final RpaResultWriter resultWriter) {
        super(contextFacade);
        this.pathParser = pathParser;
        this.currentUserSupplier = currentUserSupplier;
        this.errorReporter = errorReporter;
        this.evaluationResultPostProcessorFactory = evaluationResultPostProcessorFactory;
        this.requestBodyParser = requestBodyParser;
        this.evaluateRequestConverter = evaluateRequestConverter;
        this.evaluator = evaluator;
        this.resultWriter = resultWriter;
    }

    @Override
    public void handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // Only RpaServletException from any stage is turned into a 400 error response; an
        // IOException passes to the caller.
        try {
            RpaEvaluateRequest evaluateRequest = requestBodyParser.parseRequestBodyToMap(request);
            RpaEvaluateRequestConverter.ExpressionWithBindings expressionWithBindings = evaluateRequestConverter.convertRequestToExpression(evaluateRequest);
            Value<?> value = evaluator.evaluateExpression(expressionWithBindings);
            String json = postProcessValue(value, request);
            resultWriter.writeResultJson(json, response);
        } catch (RpaServletException e) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, e);
        }
    }

    /**
     * Chooses the post-processor from the path segments and gives it the user's locale and time
     * zone, so the format of the output depends on both the URL and the user.
     */
    private String postProcessValue(Value<?> value, final HttpServletRequest request) throws RpaServletException {
        String pathInfo = request.getPathInfo();
        // Splitting path info such as "/v1/evaluate/x" on "/" yields "", "v1", "evaluate" and "x",
        // with a leading empty segment; the factory receives the whole array.
        String[] splitPath = pathInfo.split("/");
        EvaluationResultPostProcessor evaluationResultPostProcessor = this.evaluationResultPostProcessorFactory.getPostProcessorFromPath(splitPath);

        ServiceContext serviceContext = currentUserSupplier.get();
        // The session carries only locale and time zone, taken from the ServiceContext of the
        // current user.
        Session session = new SessionImpl(serviceContext.getLocale(), serviceContext.getTimeZone());
        return evaluationResultPostProcessor.postProcess(value, session);
    }

    @Override
    public boolean supports(final HttpServletRequest request) {
        // The request is claimed only when the evaluate segment sits at the evaluate request type
        // index of a v1 path.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.EVALUATE_ACTION_PATH_PARAM, PathIndices.EVALUATE_REQUEST_TYPE_INDEX);
    }
}
