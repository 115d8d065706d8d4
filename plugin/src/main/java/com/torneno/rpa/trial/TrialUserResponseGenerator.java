/*
 * Builds ordinary user sync requests for the given usernames, passes each through
 * TrialUserSyncRequest.flagTrial, and returns the results as a new list in the same order.
 */
package com.torneno.rpa.trial;

import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.user.UserResponseGenerator;

import java.util.List;
import java.util.stream.Collectors;

public class TrialUserResponseGenerator {
    private final UserResponseGenerator userResponseGenerator;

    public TrialUserResponseGenerator(UserResponseGenerator userResponseGenerator) {
        this.userResponseGenerator = userResponseGenerator;
    }

    /**
     * The result has exactly one element per request from the base generator; the mapping changes
     * neither count nor order.
     */
    public List<UserSyncRequest> generateTrialUserSyncRequests(String[] usernames) {
        List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(usernames);
        return userSyncRequests.stream()
                .map(TrialUserSyncRequest::flagTrial)
                .collect(Collectors.toList());
    }
}
