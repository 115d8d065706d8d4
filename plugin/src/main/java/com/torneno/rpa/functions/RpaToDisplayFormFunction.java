/*
 * Expression function, with its id in FN_ID under the SYS domain, that turns an expression string
 * into its display form using the context's strict expression transformer. If that conversion
 * fails, it falls back to the input text.
 */
package com.torneno.rpa.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class RpaToDisplayFormFunction extends Function {
	
	public static final Id FN_ID = new Id(Domain.SYS, "rpaToDisplayForm");
	
	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
		check(value, 1, 1);
		String expression = Type.STRING.castStorage(value[0], context.getSession());
		try {
			String transformedExpression = context.getExpressionEnvironment().getStrictExpressionTransformer().convertRuleUuidsToNamesAndTypesToUuids(expression);
			return Type.STRING.valueOf(transformedExpression);
		} catch (Exception e) {
			// Any failure returns the input unchanged, so callers get a string back rather than an
			// error.
			return Type.STRING.valueOf(expression);
		}
	}
}
