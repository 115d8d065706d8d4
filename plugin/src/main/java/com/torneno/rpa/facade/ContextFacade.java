/*
 * Declares three operations: read the current Spring SecurityContext, install a default one built
 * from a request, and put a saved context back.
 */
package com.torneno.rpa.facade;

import com.torneno.rpa.errors.RpaServletException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.context.SecurityContext;

public interface ContextFacade {

    SecurityContext getSecurityContextOriginal();
    void setSecurityContextDefault(HttpServletRequest request)
            throws RpaServletException;
    void setSecurityContextOriginal(SecurityContext securityContext);
}
