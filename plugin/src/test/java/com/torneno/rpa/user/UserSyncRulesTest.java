package com.torneno.rpa.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.torneno.rpa.client.ArpaInternalClient;
import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.rpa.utils.UserHelper;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.personalization.UserProfile;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;
import standin.host.HostDirectory;
import standin.host.HostUsers;

class UserSyncRulesTest extends UserSyncTestSupport {
    /**
     * Both the servers and the URLs built here use this host, so they always agree.
     */
    private static final String HOST = System.getProperty("rpa.host", "localhost");
    /**
     * The listener is never started; its package-visible steps are called one by one against
     * chosen syncers.
     */
    private final OnStartupRpaUserSyncer listener = new OnStartupRpaUserSyncer();

    /** The plug-in's syncer on the host's beans, with the given token, noting the size of each batch it sends. */
    static class BatchNotingSyncer extends RpaUserSyncer {
        /**
         * Batch sizes in the order they are sent.
         */
        final List<Integer> batches = new ArrayList<>();

        BatchNotingSyncer(TokenSupplier token) throws Exception {
            // Every constructor argument except the token comes from the shared context, and
            // HostUsers fills two of the slots.
            super(context().getBean(UserResponseGenerator.class), token, context().getBean(ArpaInternalClient.class),
                context().getBean(RpaInternalNameSupplier.class), context().getBean(HostUsers.class),
                context().getBean(HostUsers.class), context().getBean(FeatureToggleConfiguration.class));
        }

        @Override
        public boolean syncUsers(List<UserSyncRequest> batch) {
            // The size is recorded before delegating, so a batch the server refuses is still
            // counted.
            batches.add(batch.size());
            return super.syncUsers(batch);
        }
    }

    /** An HTTP server answering the given statuses in turn (the last one from then on), counting calls. */
    private static HttpServer answering(int port, AtomicInteger calls, int... statuses) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", exchange -> {
            // Math.min holds the index at the last status once the list runs out, so with 503,
            // 503, 200, 503 the calls get 503, 503, 200 and then 503 from then on; a length of -1
            // sends no body.
            exchange.sendResponseHeaders(statuses[Math.min(calls.getAndIncrement(), statuses.length - 1)], -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void lockFileIsClaimedOnlyWhenFoundEmpty() throws Exception {
        // A fresh temp directory ensures the lock file does not exist yet.
        File lock = new File(Files.createTempDirectory("sync").toFile(), "sync-rpa-users.lock");
        FileLockClaimSyncStrategy strategy = new FileLockClaimSyncStrategy();
        // Claiming a missing file fails and must not create it.
        assertFalse(strategy.claimSyncJob(lock));
        assertFalse(lock.exists());
        assertTrue(lock.createNewFile());
        // An empty file can be claimed once, and a second claim on the same file is refused.
        assertTrue(strategy.claimSyncJob(lock));
        assertFalse(strategy.claimSyncJob(lock));
    }

    @Test
    void skipCheckAsksSyncSettingThenClaimThenHeartbeat() throws Exception {
        RpaUserSyncer syncer = context().getBean(RpaUserSyncer.class);
        List<Boolean> claims = new ArrayList<>();
        // ArrayList.add returns true, so this strategy records true and grants the claim, while
        // the next one records false and refuses it; the list shows which checks reached the
        // claim.
        ClaimSyncStrategy claimed = () -> claims.add(true);
        ClaimSyncStrategy refused = () -> !claims.add(false);
        // RPA server down: the claim is made first, then the failed wait skips.
        assertTrue(listener.shouldSkipSync(syncer, claimed));
        AtomicInteger heartbeats = new AtomicInteger();
        HttpServer rpaServer = answering(8082, heartbeats, 200);
        try {
            // A token supplier that returns null makes the sync skip before any claim, because the
            // final claims list has only three entries.
            assertTrue(listener.shouldSkipSync(new BatchNotingSyncer(() -> null), claimed));
            // The feature toggle is read through a system property override, and the next line
            // clears it so later checks see the default.
            System.setProperty("conf.features.rpa.user.sync.enabled", "false");
            assertTrue(listener.shouldSkipSync(syncer, claimed));
            System.clearProperty("conf.features.rpa.user.sync.enabled");
            // A refused claim skips without any heartbeat, as the count below is still 0.
            assertTrue(listener.shouldSkipSync(syncer, refused));
            assertEquals(0, heartbeats.get());
            // Only with the toggle on, a token, a granted claim and a 200 heartbeat does the sync
            // go ahead, making exactly one heartbeat.
            assertFalse(listener.shouldSkipSync(syncer, claimed));
            assertEquals(1, heartbeats.get());
            // The claims come from the calls at 81, 89 and 91, in that order.
            assertEquals(ImmutableList.of(true, false, true), claims);
        } finally {
            rpaServer.stop(0);
        }
    }

    @Test
    void heartbeatIsRetriedAtTheIntervalWhileItFailsAndTimeIsLeft() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 takes a free port, read back on the next line.
        HttpServer rpaServer = answering(0, calls, 503, 503, 200, 503);
        String url = "http://" + HOST + ":" + rpaServer.getAddress().getPort() + "/rpa/rest/";
        ArpaInternalClient client = new ArpaInternalClient();
        try {
            // Trace: 503, 503, then 200 ends the retries well within the 10 000 limit, so exactly
            // three calls are made.
            assertEquals(200, client.callRpaHeartBeatEndPoint(50, 10_000, url).getStatusLine().getStatusCode());
            assertEquals(3, calls.get());
            long start = System.currentTimeMillis();
            // From here the server only answers 503, so the call keeps retrying until the 400
            // limit has passed and returns the last 503.
            assertEquals(503, client.callRpaHeartBeatEndPoint(50, 400, url).getStatusLine().getStatusCode());
            assertTrue(System.currentTimeMillis() - start >= 400);
            // At least three more calls, on top of the first three, must be made within this
            // round.
            assertTrue(calls.get() >= 6, "calls: " + calls);
        } finally {
            rpaServer.stop(0);
        }
    }

    @Test
    void startupSendsBatchesOf50PastFailedOnesUntilTheTimeLimitAndChangesBatchesOf100() throws Exception {
        startRpa();
        // With 120 designers and user51 refused, the second batch (users 51 to 100) fails.
        loadDesigners(120);
        BatchNotingSyncer syncer = new BatchNotingSyncer(context().getBean(TokenSupplier.class));
        UserHelper userHelper = context().getBean(UserHelper.class);
        // Trace: batches of 50, 50 and 20 cover all 120 users, and the failed batch does not stop
        // the third, so 50 + 20 = 70 users reach the server.
        assertFalse(listener.syncWithAppianRpa(syncer, listener.prepareUserRequestBatches(userHelper)));
        assertEquals(ImmutableList.of(50, 50, 20), syncer.batches);
        assertEquals(70, rpa.users().size());

        // The static limit is changed by reflection and restored in finally, so later tests see
        // the original value.
        Field limit = OnStartupRpaUserSyncer.class.getDeclaredField("MAX_USER_SYNC_TIME_LIMIT_MS");
        limit.setAccessible(true);
        long twentyMinutes = limit.getLong(null);
        // With a limit of 0, the run stops after its first batch, as the single 50 below shows,
        // and the call then returns true.
        limit.setLong(null, 0);
        syncer.batches.clear();
        try {
            assertTrue(listener.syncWithAppianRpa(syncer, listener.prepareUserRequestBatches(userHelper)));
        } finally {
            limit.setLong(null, twentyMinutes);
        }
        assertEquals(ImmutableList.of(50), syncer.batches);

        syncer.batches.clear();
        // Change events use batches of 100, so 120 reactivated users go as 100 and 20.
        syncer.onUserReactivated(IntStream.rangeClosed(1, 120).mapToObj(i -> "user" + i).toArray(String[]::new));
        assertEquals(ImmutableList.of(100, 20), syncer.batches);
    }

    @Test
    void changeEventsSendOnlyUsersWithARoleOfInterest() throws Exception {
        startRpa();
        RpaUserSyncer syncer = context().getBean(RpaUserSyncer.class);
        String[] danaAndBob = {"dana.designer", "bob.basic"};
        // Of the two users, only Dana ends up on the server after these events, so being added to
        // group 10 does not send Bob.
        syncer.onMembersAddedToGroups(new String[] {"bob.basic"}, new Long[] {10L});
        syncer.onUserRename(danaAndBob);
        syncer.onUserDeactivated(danaAndBob);
        assertEquals(ImmutableSet.of(DANA), rpa.users().keySet());
        // A deactivation reaches the server as isActive false, and a reactivation as true.
        assertEquals("false", sent(DANA, "isActive"));
        syncer.onUserReactivated(danaAndBob);
        assertEquals("true", sent(DANA, "isActive"));

        Gson gson = new Gson();
        // Bob and Olga both arrive as profile updates, but only Bob is sent afterwards.
        syncer.onUserUpdate(new UserProfile[] {
            gson.fromJson("{\"username\":\"bob.basic\",\"uuid\":\"" + BOB + "\",\"userTypeId\":2}", UserProfile.class),
            gson.fromJson("{\"username\":\"olga.ops\",\"uuid\":\"" + OLGA + "\",\"userTypeId\":1}", UserProfile.class)});
        assertEquals(ImmutableSet.of(DANA, BOB), rpa.users().keySet());

        // The host puts the group Finance (Bob, Dana) into Designers, then takes it out again.
        List<Long> inDesigners = HostDirectory.get().group(1L).get().memberGroups;
        // The host group list is changed before each callback, so the syncer sees the new
        // membership when it is notified.
        inDesigners.add(10L);
        syncer.onGroupsAddedToGroup(new Long[] {10L}, 1L);
        assertEquals("DEVELOPER", sent(BOB, "role"));
        inDesigners.clear();
        syncer.onGroupsRemovedFromGroup(new Long[] {10L}, 1L);
        // Removing Finance from Designers deactivates Bob, while Dana stays active.
        assertEquals("false", sent(BOB, "isActive"));
        assertEquals("true", sent(DANA, "isActive"));
    }
}
