// Stand-in of the host platform's evaluation context, not the real thing.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.services.ServiceContext;

public class AppianScriptContext {
    private final ServiceContext serviceContext;
    private final AppianBindings bindings;
    private final Session session;

    AppianScriptContext(ServiceContext serviceContext, AppianBindings bindings, Session session) {
        this.serviceContext = serviceContext;
        this.bindings = bindings;
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }

    public AppianBindings getBindings() {
        return bindings;
    }

    /** Its transformer converts rule and record type names by the host's data. */
    public ExpressionEnvironment getExpressionEnvironment() {
        return StrictTransformer::new;
    }
}
