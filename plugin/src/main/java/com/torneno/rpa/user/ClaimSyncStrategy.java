package com.torneno.rpa.user;

/**
 * One attempt per caller; false means the sync was not claimed, whether another node holds it or
 * the attempt failed.
 */
public interface ClaimSyncStrategy {
    /**
     * Attempts to claim the RPA User Sync.
     * @return True if you successfully claimed the user sync, false otherwise
     */
    boolean claim();
}
