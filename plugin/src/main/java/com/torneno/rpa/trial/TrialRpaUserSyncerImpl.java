/*
 * Turns an array of usernames into sync requests flagged as trial and sends them in one call
 * through the shared RPA user syncer, returning that syncer's success flag.
 */
package com.torneno.rpa.trial;

import com.torneno.ag.RemoteUserSyncer;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.user.RpaUserSyncer;

import java.util.List;

public class TrialRpaUserSyncerImpl implements TrialRpaUserSyncer {

    private final RpaUserSyncer rpaUserSyncer;
    private final TrialUserResponseGenerator userResponseGenerator;

    public TrialRpaUserSyncerImpl(RemoteUserSyncer remoteUserSyncer, TrialUserResponseGenerator userResponseGenerator) {
        // The injected RemoteUserSyncer must really be an RpaUserSyncer; any other implementation
        // makes this cast throw ClassCastException when the object is built.
        this.rpaUserSyncer = (RpaUserSyncer) remoteUserSyncer;
        this.userResponseGenerator = userResponseGenerator;
    }

    @Override
    public boolean syncUsers(String[] usernames) {
        List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateTrialUserSyncRequests(usernames);
        return rpaUserSyncer.syncUsers(userSyncRequests);
    }
}
