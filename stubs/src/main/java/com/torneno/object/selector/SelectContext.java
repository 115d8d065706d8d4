// Stand-in of the host platform's context of an object selection, not the real thing.
package com.torneno.object.selector;

import com.torneno.core.expr.AppianScriptContext;

public class SelectContext {
    private final AppianScriptContext scriptContext;

    public SelectContext(AppianScriptContext scriptContext) {
        this.scriptContext = scriptContext;
    }

    public AppianScriptContext getScriptContext() {
        return scriptContext;
    }
}
