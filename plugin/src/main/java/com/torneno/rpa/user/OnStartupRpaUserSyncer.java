/*
 * Runs once when the servlet context starts, pushing every user to the RPA service in batches and
 * then switching RPA execution on. The run is skipped if RPA is disabled, if this node fails to
 * claim the sync, or if the RPA service is not ready in time. Users are drawn from UserHelper, cut
 * into lists of 50 and posted one list at a time until the iterator ends or 20 minutes pass; RPA
 * is enabled only if that limit was not reached.
 */
package com.torneno.rpa.user;

import com.torneno.common.AppianServletContextListener;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.rpa.model.UserModel;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.utils.UserHelper;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.util.StopWatch;

/**
 * Startup service that batch uploads all eligible users to RPA upon Appian starting
 */
@SuppressWarnings({"UnstableApiUsage"})
public class OnStartupRpaUserSyncer extends AppianServletContextListener {

    private static final Logger LOG = Logger.getLogger(OnStartupRpaUserSyncer.class);
    private static final Integer POST_BATCH_SIZE = 50;
    private static final Long USER_START_ID = 1L;
    // Total wait and poll interval, in milliseconds, handed to both waitForAppianRpa and
    // enableRpa.
    static final long APPIAN_RPA_WAIT_TIME_MS = 300_000L;
    static final long APPIAN_RPA_WAIT_INTERVAL_MS = 10_000L;
    // 20 * 60 * 1000 = 1,200,000 ms, checked only between batches, so the batch in flight when it
    // passes still completes.
    private static long MAX_USER_SYNC_TIME_LIMIT_MS = 20 * 60 * 1000;

    @Override
    protected final void contextInitialized0(ServletContextEvent event) {
        final UserHelper userHelper = ApplicationContextHolder.getBean(UserHelper.class);
        final RpaUserSyncer syncer = ApplicationContextHolder.getBean(RpaUserSyncer.class);

        if (shouldSkipSync(syncer, getClaimSyncStrategy())) {
            LOG.info("Skipping user synchronization with RPA");
            return;
        }

        LOG.info("Starting users to sync with RPA");
        final StopWatch watch = new StopWatch();
        watch.start();
        // The batch iterator pulls from the user iterator only as the sync loop consumes it.
        final Iterator<List<UserSyncRequest>> userSyncRequests = prepareUserRequestBatches(userHelper);
        final boolean timeExceeded = syncWithAppianRpa(syncer, userSyncRequests);
        watch.stop();
        LOG.info("Initial user sync took " + watch.getLastTaskTimeMillis() + "ms");

        if (!timeExceeded) {
            syncer.enableRpa(APPIAN_RPA_WAIT_INTERVAL_MS, APPIAN_RPA_WAIT_TIME_MS);
        } else {
            LOG.info("User sync timed out. Skipping automatic enabling of RPA Robotic Process Execution.");
        }
    }

    /**
     * Retrieve users and transform them into request batch partitions to be sent to RPA microservice
     * @return iterator of batches
     */
    @VisibleForTesting
    Iterator<List<UserSyncRequest>> prepareUserRequestBatches(final UserHelper userHelper) {
        final Iterator<UserSyncRequest> allUsers =
                userHelper.getUserSyncRequests(UserHelper.EXTENDED_USER_SERVICE_PAGE_SIZE, USER_START_ID);
        // Each list holds 50 requests except possibly the last; for 120 users this yields lists of
        // 50, 50 and 20.
        return Iterators.partition(allUsers, POST_BATCH_SIZE);
    }

    /**
     * Checks whether Appian RPA feature is disabled or we did not succesfully claim job
     *
     * @return true if we should skip syncing users
     */
    @VisibleForTesting
    boolean shouldSkipSync(final RpaUserSyncer syncer, final ClaimSyncStrategy claimSyncStrategy) {
        if (syncer.isRpaDisabled()) {
            // Do not continue user sync if RPA is disabled
            return true;
        }

        // Short-circuit order matters: the claim is tried only when RPA is enabled, and the wait
        // for the RPA service happens only on the node that won the claim, so other nodes return
        // at once.
        return !claimSyncStrategy.claim() || !syncer.waitForAppianRpa(APPIAN_RPA_WAIT_INTERVAL_MS, APPIAN_RPA_WAIT_TIME_MS);
    }

    /**
     * Sync the batch partitions of users to Appian RPA microservice
     * @return True if the sync time limit was exceeded.
     */
    @VisibleForTesting
    boolean syncWithAppianRpa(final RpaUserSyncer rpaUserSyncer, final Iterator<List<UserSyncRequest>> batchedRequests) {
        final List<UserSyncRequest> failedRequests = new ArrayList<>();

        long userSyncStartTime = System.currentTimeMillis();
        boolean timeExceeded = false;
        while (batchedRequests.hasNext() && timeExceeded == false) {
            final List<UserSyncRequest> batch = batchedRequests.next();
            // A failed post marks the whole batch as failed; the loop moves on to the next batch
            // instead of stopping.
            if (!rpaUserSyncer.syncUsers(batch)) {
                failedRequests.addAll(batch);
            }
            // Elapsed time is measured from loop start after each batch; once it reaches the limit
            // the loop ends even if batches remain.
            if (System.currentTimeMillis() - userSyncStartTime >= MAX_USER_SYNC_TIME_LIMIT_MS) {
                // Stop syncing further batches once the time limit is reached.
                timeExceeded = true;
            }
        }
        if (failedRequests.size() > 0) {
            LOG.error("Failed user-sync users:");
            // Failed users are logged by email, one per line, as a single error entry.
            LOG.error(failedRequests.stream()
                    .map(UserModel::getEmail)
                    .collect(Collectors.joining(System.lineSeparator())));
        }
        if (timeExceeded) {
            LOG.error("OnStartupRpaUserSyncer took longer than allowed.");
        }
        return timeExceeded;
    }

    private ClaimSyncStrategy getClaimSyncStrategy() {
        SuiteConfiguration suiteConfig = ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
        // Redis-enabled setups contend on a shared Redis lock; otherwise the claim goes through a
        // lock file under the suite base path.
        if (suiteConfig.isRedisEnabled()) {
            return new RedisClaimSyncStrategy();
        } else {
            return new FileLockClaimSyncStrategy();
        }
    }

}
