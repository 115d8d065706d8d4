package com.torneno.rpa;

import java.nio.charset.StandardCharsets;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.HttpRequestHandler;
import standin.host.HostStart;

/**
 * Starts the plug-in the way the host joins it (the host stand-in's beans plus the plug-in's root
 * configuration) and sends requests to its handler beans.
 */
public abstract class PluginTestSupport {
    public static final String RPA_TOKEN = "rpa-dev-token-7f3c";
    private static AnnotationConfigApplicationContext context;

    protected static synchronized AnnotationConfigApplicationContext context() throws Exception {
        if (context == null) {
            context = HostStart.createContext();
        }
        return context;
    }

    /** Forgets the started context, so the next test starts one with the settings of that time. */
    protected static synchronized void restartContext() {
        if (context != null) {
            context.close();
            context = null;
        }
    }

    protected static MockHttpServletRequest rpaRequest(String method, String pathInfo) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/suite/rpa/rest" + pathInfo);
        request.setContextPath("/suite");
        request.setServletPath("/rpa/rest");
        request.setPathInfo(pathInfo);
        request.addHeader("Authorization", "Basic " + RPA_TOKEN);
        return request;
    }

    protected static MockHttpServletResponse handle(String handlerBean, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        context().getBean(handlerBean, HttpRequestHandler.class).handleRequest(request, response);
        return response;
    }

    protected static MockHttpServletResponse rpa(MockHttpServletRequest request) throws Exception {
        return handle("appianRpaRequestHandler", request);
    }
}
