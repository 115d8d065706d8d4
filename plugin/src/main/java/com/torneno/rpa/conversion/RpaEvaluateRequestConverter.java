/*
 * Turns an evaluate request into bindings plus a parsed expression. convertRequestToExpression
 * first builds AppianBindings from the request's RPA variables, all of which go into the PV
 * domain. It then adds the extra per-domain bindings and finally parses the expression text.
 * Failures in either step surface as RpaServletException with a specific error code.
 */
package com.torneno.rpa.conversion;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Parse;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.rpa.conversion.variables.RpaBinding;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.handler.user.evaluate.RpaEvaluateRequest;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Map;

/** Handles conversion of RpaEvaluateRequest to a parse tree and a list of bindings */
public class RpaEvaluateRequestConverter {
  public ExpressionWithBindings convertRequestToExpression(RpaEvaluateRequest evaluateRequest) throws RpaServletException {
    AppianBindings rpaVariableBindings = convertRpaVariablesToAppianBindings(evaluateRequest.getRpaBindings(), evaluateRequest.getBindings());
    Parse parse = parseExpression(evaluateRequest.getExpression());
    return new ExpressionWithBindings(rpaVariableBindings, parse);
  }

  private AppianBindings convertRpaVariablesToAppianBindings(
      Map<String, RpaBinding> rpaBindingMap,
      Map<String, Map<String, RpaBinding>> extraBindings
  ) throws RpaServletException {
  AppianBindings appianBindings = new AppianBindings();
    // Both the RPA variable map and the extra bindings map must be non-null, because each is
    // iterated directly.
    rpaBindingMap.forEach((key, value) -> appianBindings.set(
        Domain.PV,
        key,
        value.getBindingsValue()
    ));
    // Recorded before the extra bindings are added, so the check below concerns only the RPA
    // variables. An extra "pv" entry is rejected only when at least one RPA variable is already
    // bound to PV. For example, rpaBindings {a} plus extra {"pv": {b}} fails, but an empty
    // rpaBindings map with the same extra map binds b into PV.
    boolean pvBindingsPresent = (appianBindings.size() != 0);
    for (Map.Entry<String, Map<String, RpaBinding>> entry : extraBindings.entrySet()) {
      String domainString = entry.getKey();
      Map<String, RpaBinding> map = entry.getValue();
      Domain domain = Domain.getDomain(domainString);
      if (domain.isCustom()) {
        throw new RpaServletException(ErrorCode.RPA_DOMAIN_NOT_VALID, new Object[] {
          domain.getDomainName()
        });
      }
      if (Domain.PV.equals(domain) && pvBindingsPresent) {
        throw new RpaServletException(ErrorCode.RPA_DOMAIN_PV);
      }
      map.forEach((key, value) -> appianBindings.set(
          domain,
          key,
          value.getBindingsValue()
      ));
    }
    return appianBindings;
  }

  private Parse parseExpression(String expression) throws RpaServletException {
    try
    {
      return ParseFactory.create(expression);
    }
    catch (RuntimeException | ScriptException e) {
      // Both runtime and script exceptions from parsing are reported as a syntax error carrying
      // the expression text; the original cause is not attached.
      throw new RpaServletException(ErrorCode.RPA_EVALUATION_EXPRESSION_SYNTAX_INVALID, new Object[]{expression});
    }
  }

  /** Holds a parse tree and a list of bindings */
  public static final class ExpressionWithBindings {
    private final AppianBindings appianBindings;
    private final Parse parse;

    private ExpressionWithBindings(final AppianBindings appianBindings, final Parse parse) {
      this.appianBindings = appianBindings;
      this.parse = parse;
    }

    public AppianBindings getAppianBindings() {
      return this.appianBindings;
    }

    public Parse getParse() {
      return this.parse;
    }
  }
}
