// Stand-in of the host platform's binder of given values to process parameters, not the real thing.
package com.torneno.process.execution;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.DefaultSession;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.TypeService;
import java.util.ArrayList;
import java.util.List;

public class ProcessParameterBinder {
    private final TypeService typeService;

    public ProcessParameterBinder(TypeService typeService, LegacyServiceProvider legacyServiceProvider) {
        this.typeService = typeService;
    }

    /**
     * Each parameter with the value of the same key cast to the parameter's type (TypeCastException
     * when it cannot be); IllegalArgumentException when a required one has no value.
     */
    public Iterable<ProcessVariable> bindDictionaryToParams(ProcessVariable[] params, Dictionary values) {
        List<ProcessVariable> bound = new ArrayList<>();
        for (ProcessVariable param : params) {
            Value<?> value = values.get(param.getFriendlyName());
            if (value.isNull() && param.isRequired()) {
                throw new IllegalArgumentException("The required parameter " + param.getFriendlyName() + " has no value");
            }
            ProcessVariable variable = new ProcessVariable(param.getFriendlyName(), param.getInstanceType(), param.isParameter(), param.isRequired());
            if (!value.isNull()) {
                variable.setValue(typeService.getType(param.getInstanceType()).cast(value, DefaultSession.getDefaultSession()));
            }
            bound.add(variable);
        }
        return bound;
    }
}
