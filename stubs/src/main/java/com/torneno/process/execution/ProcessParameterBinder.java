// Stand-in of the host platform's binder of given values to process parameters, not the real thing.
package com.torneno.process.execution;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.Dictionary;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.TypeService;

public class ProcessParameterBinder {
    private final TypeService typeService;

    public ProcessParameterBinder(TypeService typeService, LegacyServiceProvider legacyServiceProvider) {
        this.typeService = typeService;
    }

    public Iterable<ProcessVariable> bindDictionaryToParams(ProcessVariable[] params, Dictionary values) {
        throw new UnsupportedOperationException("process issue");
    }
}
