/*
 * Decides whether a request goes through RPA token authentication. A request matches only when its
 * servlet path is /webapi or starts with /rest/a/content/, every entry of REQUIRED_HEADERS is
 * among its header names, and its Authorization header, once trimmed, begins with RPA_AUTH_SCHEME.
 */
package com.torneno.rpa.filter;

import com.torneno.security.auth.AppianRpaConstants;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;

public class RpaRequestMatcher implements RequestMatcher {
    @Override
    public boolean matches(HttpServletRequest request) {
        String servletPath =  request.getServletPath();
        // A null servlet path fails both tests, so the request is not matched.
        if (!"/webapi".equals(servletPath) && !(servletPath != null && servletPath.startsWith("/rest/a/content/"))) {
            return false;
        }

        // The request must carry all required headers (compared case-insensitively)
        List<String> headers = Collections.list(request.getHeaderNames());
        // Header names are lowercased before containsAll, so entries in REQUIRED_HEADERS match
        // only if they are written in lowercase.
        boolean hasRequiredHeaders = headers.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toList())
                .containsAll(AppianRpaConstants.REQUIRED_HEADERS);

        if (!hasRequiredHeaders) {
            return false;
        }

        String authHeader = request.getHeader("Authorization");

        if (Strings.isNullOrEmpty(authHeader)) {
            return false;
        }

        // Leading spaces are trimmed first, so a header value of " scheme token" still matches.
        return authHeader.trim().startsWith(AppianRpaConstants.RPA_AUTH_SCHEME);
    }
}
