/*
 * Base class for handlers that must run under a security context derived from the request.
 * handleRequest saves the current context, installs the request's default context, delegates to
 * handleRequestInternal, and restores the saved context in a finally block. The swap is therefore
 * undone even if the subclass throws.
 */
package com.torneno.rpa.handler;

import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.ContextFacade;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContext;

public abstract class AbstractRequestHandler implements RequestHandler {
    private final ContextFacade contextFacade;

    protected AbstractRequestHandler(ContextFacade contextFacade) {
        this.contextFacade = contextFacade;
    }

    @Override
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            RpaServletException {
        // Captured before the swap, so the restore below puts back exactly this context.
        SecurityContext original = contextFacade.getSecurityContextOriginal();

        try {
            contextFacade.setSecurityContextDefault(request);
            handleRequestInternal(request, response);
        } finally {
            // Runs even when setSecurityContextDefault itself throws, restoring the context
            // captured above.
            contextFacade.setSecurityContextOriginal(original);
        }
    }

    /**
     * Only IOException can escape here, so subclasses must report their own request errors on the
     * response.
     */
    public abstract void handleRequestInternal(HttpServletRequest request,
            HttpServletResponse response) throws IOException;
}
