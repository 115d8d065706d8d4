// Stand-in of the host platform's expression rule service, not the real thing.
package com.torneno.rules.expressions;

import com.torneno.suiteapi.rules.FreeformRule;

public interface ExpressionRuleService {
    FreeformRule getContent(String uuid);
}
