// Stand-in of the host platform's user token (username and the time it was made), not the real thing.
package com.torneno.security.auth.token;

public class UserToken {
    private final String username;
    private final Long tokenTime;

    public UserToken(String username, Long tokenTime) {
        this.username = username;
        this.tokenTime = tokenTime;
    }

    public String getUsername() {
        return username;
    }

    public Long getTokenTime() {
        return tokenTime;
    }
}
