/*
 * Header names and the auth scheme prefix used for RPA requests.
 */
package com.torneno.security.auth;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class AppianRpaConstants {

    public static final String USER_UUID_HEADER = "User-UUID";
    /**
     * The trailing space separates the scheme from the token that follows it.
     */
    public static final String RPA_AUTH_SCHEME = "RpaBearer ";
    /**
     * Lower-cased, giving "user-uuid" and "authorization", so checks must compare against
     * lower-cased header names.
     */
    public static final Set<String> REQUIRED_HEADERS = Stream.of(USER_UUID_HEADER, "Authorization")
            .map(String::toLowerCase)
            .collect(Collectors.toSet());

    private AppianRpaConstants(){
        // util class
    }
}
