/*
 * Claims the user sync by trying a Redisson distributed lock named by the client manager's service
 * key prefix followed by a fixed suffix, so only one caller sharing that prefix gets it.
 */
package com.torneno.rpa.user;

import com.torneno.redisson.RedissonClientManager;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.redisson.api.RLock;

public class RedisClaimSyncStrategy implements ClaimSyncStrategy{

    private static final Logger LOG = Logger.getLogger(RedisClaimSyncStrategy.class);
    private static final String LOCK_NAME_SUFFIX = "rpa-user-syncer-lock";
    private static final long WAIT_TIME = 0;
    private static final long LEASE_TIME = -1;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    @Override
    public boolean claim(){
        RLock lockObject = getLockObject();
        try {
            // A wait time of 0 makes tryLock return false at once if another holder has the lock,
            // and a lease of -1 sets no fixed expiry; an interruption is logged and counts as not
            // claimed.
            return lockObject.tryLock(WAIT_TIME, LEASE_TIME, TIME_UNIT);
        } catch (InterruptedException e) {
            LOG.error("Caught exception when claiming rpa-user-sync", e);
            return false;
        }
    }

    RLock getLockObject() {
        final RedissonClientManager clientManager = RedissonClientManager.getInstance();
        final String lockName = clientManager.getServiceKeyPrefix() + LOCK_NAME_SUFFIX;
        return clientManager
                .getClient()
                .getLock(lockName);
    }
}
