// Stand-in of the host platform's user details service of its sign-in, not the real thing.
package com.torneno.suiteapi.security.auth;

import org.springframework.security.core.userdetails.UserDetailsService;

public interface AppianUserDetailsService extends UserDetailsService {
}
