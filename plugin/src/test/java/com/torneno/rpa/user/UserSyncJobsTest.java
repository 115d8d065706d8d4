/*
 * Tests how RPA users are sent to the RPA server: the start-up sync guarded by a lock file or by a
 * Redisson lock, the directory change events, the favicon-setting reaction, and the console's
 * version lookup. A fresh RPA server is started before each test, so its record of received users,
 * killed sessions and the executions flag starts empty. Users are read from the host directory,
 * and assertions compare what the server received by user UUID through the inherited rpa and sent
 * helpers.
 */
package com.torneno.rpa.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.redisson.RedissonClientManager;
import com.torneno.rpa.console.info.RpaInfoSupplier;
import com.torneno.suiteapi.personalization.UserProfile;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import standin.host.HostDirectory;
import standin.host.HostStart;

class UserSyncJobsTest extends UserSyncTestSupport {

    @BeforeEach
    void start() throws Exception {
        // Restarting before each test clears what earlier tests sent.
        startRpa();
    }

    /** Each eligible user with the role it reached the RPA server with. */
    private void assertEligibleUsersSent() {
        // Maps each received user's UUID to its role; the bob.basic user, who has no RPA role
        // here, is absent.
        assertEquals(ImmutableMap.of(ADMIN, "ADMIN", DANA, "DEVELOPER", OLGA, "RPA_OPERATIONS_MANAGER", SVC, "DEFAULT"),
            Maps.transformValues(rpa.users(), u -> u.get("role").getAsString()));
        // sent reads one field of the user as the server received it, as a string.
        assertEquals("true", sent(SVC, "isServiceAccount"));
        assertTrue(rpa.executionsEnabled());
    }

    @Test
    void startupSyncWithTheLockFileSendsEligibleUsersOnceAndEnablesExecutions() throws Exception {
        // Deleting the lock file makes this start the first one, which runs the sync.
        Files.deleteIfExists(HostStart.createSyncLockFile().toPath());
        // Port 0 lets the server pick a free port; stopping it right away is enough, since the
        // sync happens during start-up.
        HostStart.serve(context(), 0).stop();
        assertEligibleUsersSent();
        // A second start finds the lock file written, so it neither sends nor enables.
        startRpa();
        HostStart.serve(context(), 0).stop();
        assertTrue(rpa.users().isEmpty());
        assertFalse(rpa.executionsEnabled());
    }

    @Test
    void startupSyncWithRedisClaimsTheRedissonLock() throws Exception {
        // Skipped unless a Redis address is given.
        assumeTrue(System.getProperty("conf.suite.redis.address") != null, "no Redis given (-Dconf.suite.redis.address)");
        RLock lock = RedissonClientManager.getInstance().getClient().getLock("host:rpa-user-syncer-lock");
        // Starts from a free lock in case a previous run left it held.
        lock.forceUnlock();
        System.setProperty("conf.suite.redis.enabled", "true");
        try {
            // Calls the start-up listener directly instead of starting the whole host.
            new OnStartupRpaUserSyncer().contextInitialized(startEvent());
            assertEligibleUsersSent();
            // The lock stays held after the sync, which is what keeps other nodes from syncing
            // again.
            assertTrue(lock.isLocked());
            // A second node, on another thread, finds the lock taken.
            startRpa();
            // Redisson locks are reentrant for the thread that holds them, so the second node must
            // run on another thread to see the lock as taken.
            CompletableFuture.runAsync(() -> new OnStartupRpaUserSyncer().contextInitialized(startEvent())).get();
            assertTrue(rpa.users().isEmpty());
        } finally {
            // Released even when an assertion fails, so the next run can claim it.
            lock.forceUnlock();
        }
    }

    @Test
    void changeEventsSendTheChangedUsersAndLogoutKillsTheSession() throws Exception {
        RpaUserSyncer syncer = context().getBean(RpaUserSyncer.class);
        HostDirectory host = HostDirectory.get();
        // Of the two created users only the administrator is sent; bob.basic has no RPA role yet.
        syncer.onUserCreated(new UserProfile[] {host.user("administrator").get(), host.user("bob.basic").get()});
        assertEquals(ImmutableSet.of(ADMIN), rpa.users().keySet());
        // The live member map of group 1; changing it changes what the syncer reads for that user.
        Map<String, Integer> designers = host.group(1L).get().members;
        designers.put("bob.basic", 0);
        syncer.onMembersAddedToGroups(new String[] {"bob.basic"}, new Long[] {1L});
        // Membership in group 1 gives bob.basic the DEVELOPER role and marks him active.
        assertEquals("DEVELOPER", sent(BOB, "role"));
        assertEquals("true", sent(BOB, "isActive"));
        designers.remove("bob.basic");
        syncer.onMembersRemovedFromGroups(new String[] {"bob.basic"}, new Long[] {1L});
        // Leaving the group resends the user as inactive instead of removing him.
        assertEquals("false", sent(BOB, "isActive"));
        syncer.onLogout(host.user("dana.designer").get());
        // Logging out a user asks the server to end that user's RPA session.
        assertEquals(ImmutableList.of(DANA), rpa.killedSessions());
    }

    @Test
    void faviconReactionResendsTheUserWithTheNewFlag() throws Exception {
        // The reaction is found by its key among all reaction beans in the context.
        ReactionFunction reaction = context().getBeansOfType(ReactionFunction.class).values().stream()
            .filter(r -> r.getKey().equals("usersettings.syncRpaDesignerOnObjectFaviconChanged")).findFirst().get();
        HostDirectory.get().user("dana.designer").get().settings.put("showObjectFavicons.key", true);
        Value<String> dana = new Value<>(Type.STRING, "dana.designer");
        // The reaction resends only the named user and returns TRUE.
        assertSame(Value.TRUE, reaction.activate(new Value[] {dana}));
        assertEquals(ImmutableSet.of(DANA), rpa.users().keySet());
        // The flag sent is the new setting value stored just before the call.
        assertEquals("true", sent(DANA, "isAlternativeFavicon"));
        // Exactly one argument is accepted; zero or two throw ParameterCountException.
        assertThrows(ParameterCountException.class, () -> reaction.activate(new Value[0]));
        assertThrows(ParameterCountException.class, () -> reaction.activate(new Value[] {dana, dana}));
    }

    @Test
    void consoleInfoGivesTheVersionTheRpaServerReportsOrNone() throws Exception {
        RpaInfoSupplier info = context().getBean(RpaInfoSupplier.class);
        System.setProperty("rpa.version", "7.4.2");
        // While the server runs, the version it reports is returned.
        assertEquals("7.4.2", info.getRpaInfo().getVersion());
        stopRpa();
        // With the server stopped the version is null instead of an exception.
        assertNull(info.getRpaInfo().getVersion());
    }
}
