// Stand-in of the host platform's builder of evaluation contexts, not the real thing.
package com.torneno.core.expr;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.common.SessionImpl;
import com.torneno.services.ServiceContext;

public class AppianScriptContextBuilder {
    private ServiceContext serviceContext;
    private AppianBindings bindings = new AppianBindings();

    public static AppianScriptContextBuilder init() {
        return new AppianScriptContextBuilder();
    }

    public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
        return this;
    }

    public AppianScriptContextBuilder bindings(AppianBindings bindings) {
        this.bindings = bindings;
        return this;
    }

    public AppianScriptContext build() {
        Session session = serviceContext == null ? DefaultSession.getDefaultSession()
            : new SessionImpl(serviceContext.getLocale(), serviceContext.getTimeZone());
        return new AppianScriptContext(serviceContext, bindings, session);
    }

    public AppianScriptContext buildTop() {
        return build();
    }
}
