// Stand-in of the host platform's expression environment, not the real thing.
package com.torneno.core.expr;

public interface ExpressionEnvironment {
    StrictExpressionTransformer getStrictExpressionTransformer();

    interface StrictExpressionTransformer {
        String convertRuleUuidsToNamesAndTypesToUuids(String expression);

        String convertRuleNamesAndTypesToUuids(String expression);
    }
}
