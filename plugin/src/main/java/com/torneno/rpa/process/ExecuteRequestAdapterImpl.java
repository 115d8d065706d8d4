/*
 * Turns a JSON start-process request into an ExecuteRequest. The request is deserialised and its
 * per-parameter binding expressions are joined into one dictionary expression. That expression is
 * converted together with the request's RPA bindings and evaluated with a cast to a dictionary.
 * The result is paired with the request's uuid.
 */
package com.torneno.rpa.process;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.conversion.RpaEvaluateRequestConverter;
import com.torneno.rpa.conversion.variables.RpaBinding;
import com.torneno.rpa.conversion.variables.RpaRequestSerializer;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.handler.user.evaluate.RpaEvaluateRequest;
import com.torneno.rpa.handler.user.evaluate.RpaExpressionEvaluator;
import com.torneno.rpa.handler.user.evaluate.RpaStartProcessRequest;
import com.torneno.rpa.model.ExecuteRequest;

import java.io.Reader;
import java.util.Map;
import java.util.stream.Collectors;

public class ExecuteRequestAdapterImpl implements ExecuteRequestAdapter {

  private final RpaRequestSerializer rpaRequestSerializer;
  private final RpaEvaluateRequestConverter rpaEvaluateRequestConverter;
  private final RpaExpressionEvaluator rpaExpressionEvaluator;

  public ExecuteRequestAdapterImpl(RpaRequestSerializer rpaRequestSerializer,
                                   RpaEvaluateRequestConverter rpaEvaluateRequestConverter,
                                   RpaExpressionEvaluator rpaExpressionEvaluator) {
    this.rpaRequestSerializer = rpaRequestSerializer;
    this.rpaEvaluateRequestConverter = rpaEvaluateRequestConverter;
    this.rpaExpressionEvaluator = rpaExpressionEvaluator;
  }

  public ExecuteRequest transformToExecuteRequest(Reader json) throws RpaServletException {
    RpaStartProcessRequest rpaStartProcessRequest = rpaRequestSerializer.deserializeStartProcessRequest(json);
    Map<String, String> processBindingExpressions = rpaStartProcessRequest.getProcessBindingExpressions();
    Map<String, RpaBinding> rpaBindings = rpaStartProcessRequest.getRpaBindings();

    // Binding expressions are combined first so that a single evaluation produces every process
    // parameter at once.
    String processBindingsAsDictionary = getParametersAsDictionaryExpression(processBindingExpressions);
    RpaEvaluateRequestConverter.ExpressionWithBindings expressionWithBindings = rpaEvaluateRequestConverter.convertRequestToExpression(
      new RpaEvaluateRequest(processBindingsAsDictionary, rpaBindings));

    // The cast to Type.DICTIONARY lets getValue return the Dictionary of parameter values
    // directly.
    Value<Dictionary> value = rpaExpressionEvaluator.evaluateExpressionWithCast(expressionWithBindings, Type.DICTIONARY);

    Dictionary parameterDict = value.getValue();
    return new ExecuteRequest(rpaStartProcessRequest.getUuid(), parameterDict);
  }

  private String getParametersAsDictionaryExpression(Map<String, String> processBindingExpressions) {
    // Example: entries a -> 1 and b -> "x" become {a:1,b:"x"}, and an empty map becomes {}. Keys
    // and values are inserted verbatim, so each value must already be valid expression text. Entry
    // order follows the map's iteration order.
    return processBindingExpressions.entrySet().stream()
      .map(entry -> entry.getKey() + ":" + entry.getValue())
      .collect(Collectors.joining(",", "{", "}"));
  }
}
