// Stand-in of the host platform's user profile service, not the real thing.
package com.torneno.suiteapi.personalization;

public interface UserProfileService {
    UserProfile getUser(String username);

    UserProfile getUserByUuid(String uuid);

    UserProfile[] getUsers(String[] usernames);
}
