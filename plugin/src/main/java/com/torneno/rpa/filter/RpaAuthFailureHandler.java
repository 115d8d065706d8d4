/*
 * Turns a failed RPA token authentication into the host's HTTP Basic challenge by handing the
 * request, response and exception straight to the entry point given at construction.
 */
package com.torneno.rpa.filter;

import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * Answers a failed RPA token sign-in through the host's HTTP Basic entry point.
 */
public class RpaAuthFailureHandler implements AuthenticationFailureHandler {

    private final HttpBasicAuthenticationEntryPoint entryPoint;

    public RpaAuthFailureHandler(HttpBasicAuthenticationEntryPoint entryPoint) {
        this.entryPoint = entryPoint;
    }

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {
        // Nothing is written to the response here, so its status, headers and body all come from
        // the entry point's commence.
        entryPoint.commence(request, response, exception);
    }
}
