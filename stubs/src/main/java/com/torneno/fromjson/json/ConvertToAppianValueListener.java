// Stand-in of the host platform's JSON listener that builds a typed value, not the real thing.
package com.torneno.fromjson.json;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;

public class ConvertToAppianValueListener {
    private AppianScriptContext context;
    private Value<?> value;

    public ConvertToAppianValueListener withScriptContext(AppianScriptContext context) {
        this.context = context;
        return this;
    }

    public Value<?> getValue() {
        return value;
    }
}
