// Stand-in of the host platform's base of users, not the real thing.
package com.torneno.suiteapi.personalization;

public class UserBase {
    protected String username;

    public String getUsername() {
        return username;
    }
}
