package com.torneno.rpa.reaction;

import com.torneno.ag.RemoteUserSyncer;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;

/**
 * Reaction takes exactly one argument, the username, and returns TRUE once the syncer call
 * completes.
 */
public class SyncRpaUserAfterObjectFaviconChangedReaction implements ReactionFunction {

    private final RemoteUserSyncer remoteUserSyncer;

    public SyncRpaUserAfterObjectFaviconChangedReaction(RemoteUserSyncer remoteUserSyncer) {
        this.remoteUserSyncer = remoteUserSyncer;
    }

    @Override
    public String getKey() {
        return "usersettings.syncRpaDesignerOnObjectFaviconChanged";
    }

    @Override
    public Value activate(Value[] args) {
        // Any call with other than exactly one argument is rejected before args[0] is read.
        ParameterCountException.check(args, 1, 1);
        // arg[0] - The name of the user who makes the object Favourite/unfavorite
        Value username = args[0];
        // The user is always resynced against the RPA server, without checking whether it is active there.
        remoteUserSyncer.onUserObjectFaviconPreferenceChanged((String) username.getValue());
        return Value.TRUE;
    }
}
