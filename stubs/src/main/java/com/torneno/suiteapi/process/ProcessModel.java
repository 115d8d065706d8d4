// Stand-in of the host platform's process model, not the real thing.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocaleString;

public class ProcessModel {
    private final ProcessVariable[] variables;
    private final LocaleString name;

    public ProcessModel(ProcessVariable[] variables, LocaleString name) {
        this.variables = variables;
        this.name = name;
    }

    public ProcessVariable[] getVariables() {
        return variables;
    }

    public LocaleString getName() {
        return name;
    }
}
