package com.torneno.rpa.trial;

/**
 * UpdateUserForTrialFunction calls this with the usernames cast from its single argument.
 */
public interface TrialRpaUserSyncer {
    /**
     * Synchronize the Appian users in the RPA Trial Account.
     *
     * @param trialRpaUsernames list of usernames already in the trial rpa user
     *                          account
     * @return boolean - whether the user sync was successful or encountered errors
     */
    boolean syncUsers(String[] trialRpaUsernames);
}
