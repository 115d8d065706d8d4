// Stand-in of the host platform's sign-in entry points, not the real thing.
package com.torneno.security.auth;

public enum LoginEntryPoint {
    WEB,
    WEB_API
}
