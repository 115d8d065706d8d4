// Stand-in of the host platform's user record, not the real thing.
package com.torneno.suiteapi.personalization;

import java.util.Arrays;

/**
 * Holds a user's stored fields; getUsernames maps users to usernames in order.
 */
public class User extends UserBase {
    public static final int SORT_BY_ID = 0;

    protected Long id;
    protected String uuid;
    protected String firstName;
    protected String lastName;
    protected String email;

    public static String[] getUsernames(User[] users) {
        return Arrays.stream(users).map(User::getUsername).toArray(String[]::new);
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
