/*
 * Expression function, the counterpart of the display-form function, that converts an expression
 * with the strict transformer's convertRuleNamesAndTypesToUuids. It returns the input as is if
 * that call throws.
 */
package com.torneno.rpa.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class RpaToStoredFormFunction extends Function {
	
	public static final Id FN_ID = new Id(Domain.SYS, "rpaToStoredForm");
	
	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
		check(value, 1, 1);
		// The single argument is cast to a string with the caller's session before it is
		// transformed.
		String expression = Type.STRING.castStorage(value[0], context.getSession());
		try {
			String transformedExpression = context.getExpressionEnvironment().getStrictExpressionTransformer().convertRuleNamesAndTypesToUuids(expression);
			return Type.STRING.valueOf(transformedExpression);
		} catch (Exception e) {
			return Type.STRING.valueOf(expression);
		}
	}
}
