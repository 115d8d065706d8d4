// Stand-in of the host platform's details of a sign-in request, not the real thing.
package com.torneno.security.auth;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationDetails {
    private final String remoteAddress;
    private final LoginEntryPoint entryPoint;

    public AuthenticationDetails(HttpServletRequest request, LoginEntryPoint entryPoint) {
        this.remoteAddress = request.getRemoteAddr();
        this.entryPoint = entryPoint;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public LoginEntryPoint getEntryPoint() {
        return entryPoint;
    }
}
