/*
 * Pushes user and role changes from the host system to a remote RPA service over HTTP. Each public
 * entry point runs a matching private Internal method inside
 * SpringSecurityContextHelper.runAsAdmin. Every Internal method first returns early when
 * isRpaDisabled is true. The event handlers build UserSyncRequest objects through
 * UserResponseGenerator, may filter them or set their active flag, and pass them to
 * syncUsersInBatch. syncUsersInBatch sends each chunk back through the public syncUsers, so every
 * chunk runs in its own admin context and checks the toggle and token again.
 */
package com.torneno.rpa.user;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.RemoteUserSyncer;
import com.torneno.core.configuration.FeatureToggles;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.rpa.client.ArpaInternalClient;
import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.log4j.Logger;

public class RpaUserSyncer implements RemoteUserSyncer {
    private static final Logger        LOG            = Logger.getLogger(RpaUserSyncer.class);
    /**
     * Maximum number of requests sent in one HTTP call; for example, 250 requests go out as three
     * calls of 100, 100 and 50.
     */
    static final         int           RPA_BATCH_SIZE = 100;
    private              String        internalRpaRestUrl;
    private              UserResponseGenerator userResponseGenerator;
    private              TokenSupplier authTokenSupplier;
    private              ExtendedGroupService  extendedGroupService;
    private              UserProfileService userProfileService;
    /**
     * Read on every isRpaDisabled check, so a change to the feature toggle takes effect without
     * building a new syncer.
     */
    private              Supplier<Boolean>     isRpaEnabled;
    private final        ArpaInternalClient    arpaInternalClient;

    public RpaUserSyncer(final UserResponseGenerator userResponseGenerator, final TokenSupplier authTokenSupplier, final ArpaInternalClient arpaInternalClient,
                         final RpaInternalNameSupplier rpaInternalNameSupplier, final ExtendedGroupService extendedGroupService, final UserProfileService userProfileService,
                         final FeatureToggles featureToggleConfiguration) {
        // The REST base URL is built once here from the name supplier's value, so later changes to
        // that value are not picked up by this instance.
        this.internalRpaRestUrl = rpaInternalNameSupplier.get() + "/rpa/rest/";
        this.isRpaEnabled = featureToggleConfiguration::isAppianRpaUserSyncEnabled;
        this.userResponseGenerator = userResponseGenerator;
        this.authTokenSupplier = authTokenSupplier;
        this.arpaInternalClient = arpaInternalClient;
        this.extendedGroupService = extendedGroupService;
        this.userProfileService = userProfileService;
    }

    /**
     * Returns the heartbeat outcome. It also returns true when the integration is disabled, so
     * callers waiting for readiness are not held up.
     */
    public boolean waitForAppianRpa(long waitInterval, long maxWait) {
        return SpringSecurityContextHelper.runAsAdmin(() -> waitForAppianRpaInternal(waitInterval, maxWait));
    }

    /**
     * Sends one list in a single HTTP call with no size limit of its own; syncUsersInBatch calls
     * this once per chunk of at most RPA_BATCH_SIZE.
     */
    public boolean syncUsers(List<UserSyncRequest> userSyncRequests) {
        return SpringSecurityContextHelper.runAsAdmin(() -> syncUsersInternal(userSyncRequests));
    }

    /**
     * The boolean from enableRpaInternal is dropped, so callers cannot tell whether enabling
     * succeeded except from the error log.
     */
    public void enableRpa(long waitInterval, long maxWait) {
        SpringSecurityContextHelper.runAsAdmin(() -> enableRpaInternal(waitInterval, maxWait));
    }

    public void onLogout(UserProfile user) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onLogoutInternal(user);
        });
    }

    public void onMembersAddedToGroups(String[] usernames, Long[] addedGroupIds) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onMembersAddedToGroupsInternal(usernames, addedGroupIds);
        });
    }

    public void onGroupsAddedToGroup(Long[] addingGroupIds, Long toGroupId) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onGroupsAddedToGroupInternal(addingGroupIds, toGroupId);
        });
    }

    public void onMembersRemovedFromGroups(String[] usernames, Long[] removedGroupIds) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onMembersRemovedFromGroupsInternal(usernames, removedGroupIds);
        });
    }

    public void onGroupsRemovedFromGroup(Long[] removingGroups, Long fromGroupId) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onGroupsRemovedFromGroupInternal(removingGroups, fromGroupId);
        });
    }

    public void onUserCreated(UserProfile[] potentialAdmins) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserCreatedInternal(potentialAdmins);
        });
    }

    public void onUserDeactivated(String[] userNames) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserDeactivatedInternal(userNames);
        });
    }

    public void onUserReactivated(String[] usernames) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserReactivatedInternal(usernames);
        });
    }

    public void onUserRename(String[] userNames) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserRenameInternal(userNames);
        });
    }

    public void onUserUpdate(UserProfile[] userProfiles) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserUpdateInternal(userProfiles);
        });
    }

    @Override
    public void onUserObjectFaviconPreferenceChanged(String username) {
        SpringSecurityContextHelper.runAsAdmin(() -> {
            onUserObjectFaviconPreferenceChangedInternal(username);
        });
    }

    private boolean waitForAppianRpaInternal(long waitInterval, long maxWait) {
        if (isRpaDisabled()) {
            return true;
        }
        try {
            HttpResponse response = arpaInternalClient.callRpaHeartBeatEndPoint(waitInterval, maxWait, internalRpaRestUrl);
            // Only an exact 200 counts as ready; any other status, including other 2xx codes, is
            // logged and reported as false.
            boolean success = HttpStatus.SC_OK == response.getStatusLine().getStatusCode();
            if (!success) {
                LOG.error("Could not enable Appian RPA using url : " + internalRpaRestUrl);
            }
            return success;
        } catch (Exception e) {
            LOG.error("Error while trying to wait for AppianRPA using url: " + internalRpaRestUrl, e);
            return false;
        }
    }

    private boolean syncUsersInternal(List<UserSyncRequest> userSyncRequests) {
        if (isRpaDisabled()) {
            return true;
        }
        try {
            // The token is fetched again here, in addition to the read inside isRpaDisabled, so
            // each request uses the supplier's current value.
            HttpResponse response = arpaInternalClient.callRpaUpdateUserEndPoint(userSyncRequests, internalRpaRestUrl, authTokenSupplier.getToken());
            boolean success = HttpStatus.SC_OK == response.getStatusLine().getStatusCode();
            if (!success) {
                LOG.error("Could not sync users using url : " + internalRpaRestUrl);
            }
            return success;
        } catch (Exception e) {
            LOG.error("Error while trying to sync users with AppianRPA using url: " + internalRpaRestUrl, e);
            return false;
        }
    }

    private boolean enableRpaInternal(long waitInterval, long maxWait) {
        // Unlike the wait and sync methods, a disabled integration yields false here.
        if (isRpaDisabled()) {
            return false;
        }
        try {
            HttpResponse execute = arpaInternalClient.callRpaExecutionEndPoint(waitInterval, maxWait, internalRpaRestUrl, authTokenSupplier.getToken());
            boolean success = execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            if (!success) {
                LOG.error("Could not enable rpa using url : " + internalRpaRestUrl);
            }
            return success;
        } catch (Exception e) {
            LOG.error("Could not enable rpa using url : " + internalRpaRestUrl, e);
            return false;
        }
    }

    private void onLogoutInternal(UserProfile user) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            // The user is identified to the RPA service only by UUID.
            arpaInternalClient.callRpaLogoutInternalEndPoint(user.getUuid(), internalRpaRestUrl, authTokenSupplier.getToken());
        } catch (Exception e) {
            // The caught exception is not passed to the logger, so only the UUID appears in the
            // log.
            LOG.error("Error while trying to log out user " + user.getUuid() + " from Appian RPA");
        }
    }

    boolean isRpaDisabled() {
        // Disabled when the toggle is off or the token supplier returns null or an empty token, so
        // a missing token silently skips every sync and event.
        return !isRpaEnabled.get() || Strings.isNullOrEmpty(authTokenSupplier.getToken());
    }

    private void onMembersAddedToGroupsInternal(String[] usernames, Long[] addedGroupIds) {
        // Skips the event unless at least one affected group is the designer, service-account or
        // RPA operations manager group. For example, ids {42, designer id} proceed, while {42}
        // does not.
        if (isRpaDisabled() || !hasRolesOfInterest(addedGroupIds)) {
            return;
        }
        // This handler has no try block, so an exception raised while generating requests
        // propagates out of onMembersAddedToGroups.
        syncUsersInBatch(userResponseGenerator.generateUserSyncRequests(usernames));
    }

    private void onGroupsAddedToGroupInternal(Long[] addingGroupIds, Long toGroupId) {
        // Only the target group is tested for a role of interest; members of the nested groups are
        // resolved below and all of them are re-synced with their current roles.
        if (isRpaDisabled() || !hasRolesOfInterest(new Long[]{toGroupId})) {
            return;
        }
        try {
            User[] addedUsers = extendedGroupService.getMemberUsers(addingGroupIds);
            syncUsersInBatch(userResponseGenerator.generateUserSyncRequests(User.getUsernames(addedUsers)));
        } catch (Exception e) {
            LOG.error("Failed to add users via group->group", e);
        }
    }

    private void onMembersRemovedFromGroupsInternal(String[] usernames, Long[] removedGroupIds) {
        if (isRpaDisabled() || !hasRolesOfInterest(removedGroupIds)) {
            return;
        }
        // Requests are regenerated from current memberships after the removal. Users left with no
        // role of interest are marked inactive so the RPA side deactivates them, while users who
        // still hold a role keep the generated state and their updated role.
        List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(usernames);
        for (UserSyncRequest userSyncRequest : userSyncRequests) {
            if (!hasRolesOfInterest(userSyncRequest)) {
                userSyncRequest.setActive(false);
            }
        }
        syncUsersInBatch(userSyncRequests);
    }

    private void onGroupsRemovedFromGroupInternal(Long[] removingGroups, Long fromGroupId) {
        if (isRpaDisabled() || !hasRolesOfInterest(new Long[]{fromGroupId})) {
            return;
        }
        try {
            // The users affected are the members of the removed groups, looked up through
            // ExtendedGroupService.
            User[] removedUsers = extendedGroupService.getMemberUsers(removingGroups);
            List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(User.getUsernames(removedUsers));
            for (UserSyncRequest userSyncRequest : userSyncRequests) {
                if (!hasRolesOfInterest(userSyncRequest)) {
                    userSyncRequest.setActive(false);
                }
            }
            syncUsersInBatch(userSyncRequests);
        } catch (Exception e) {
            LOG.error("Failed to remove users via group->group", e);
        }
    }

    private void onUserCreatedInternal(UserProfile[] potentialAdmins) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            // Only users whose type is system administrator are synced on creation. For any other
            // new user this handler sends an empty list, which results in no HTTP call.
            String[] adminUserNames = Arrays.stream(potentialAdmins)
                .filter(userProfile -> UserProfile.USER_TYPE_SYS_ADMIN.equals(userProfile.getUserTypeId()))
                .map(UserProfile::getUsername).toArray(String[]::new);
            syncUsersInBatch(userResponseGenerator.generateUserSyncRequests(adminUserNames));
        } catch (Exception e) {
            LOG.error("Failed to create user", e);
        }
    }

    private void onUserDeactivatedInternal(String[] userNames) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(userNames);
            // peek sets active to false on every request before the role filter runs in the same
            // pipeline. Users without a role of interest are therefore dropped rather than sent as
            // inactive.
            userSyncRequests = userSyncRequests.stream().peek(userSyncRequest -> userSyncRequest.setActive(false)).filter(this::hasRolesOfInterest)
                .collect(Collectors.toList());
            syncUsersInBatch(userSyncRequests);
        } catch (Exception e) {
            LOG.error("Failed to deactivate user", e);
        }
    }

    private void onUserReactivatedInternal(String[] usernames) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(usernames);
            // Mirrors deactivation: every request is marked active, then only users holding a role
            // of interest are kept.
            userSyncRequests = userSyncRequests.stream().peek(userSyncRequest -> userSyncRequest.setActive(true)).filter(this::hasRolesOfInterest)
                .collect(Collectors.toList());
            syncUsersInBatch(userSyncRequests);
        } catch (Exception e) {
            LOG.error("Failed to reactivate user", e);
        }
    }

    private void onUserRenameInternal(String[] userNames) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            // A rename re-sends the regenerated data for role holders only; other users are not
            // sent.
            List<UserSyncRequest> userSyncRequests = userResponseGenerator.generateUserSyncRequests(userNames).stream().filter(this::hasRolesOfInterest)
                .collect(Collectors.toList());
            syncUsersInBatch(userSyncRequests);
        } catch (Exception e) {
            LOG.error("Failed to rename user", e);
        }
    }

    private void onUserUpdateInternal(UserProfile[] userProfiles) {
        if (isRpaDisabled()) {
            return;
        }
        try {
            // Loads the profiles the service returns for the same usernames and indexes them by
            // UUID, so each incoming profile can be paired with its counterpart.
            UserProfile[] curProfiles = userProfileService
                .getUsers(Arrays.stream(userProfiles).map(UserProfile::getUsername).toArray(String[]::new));
            Map<String, UserProfile> curProfilesByUuid = new HashMap<>(curProfiles.length);
            Arrays.stream(curProfiles).forEach(curProfile -> curProfilesByUuid.put(curProfile.getUuid(), curProfile));
            UserProfile[] newProfiles = Arrays.stream(userProfiles)
                .filter(newProfile -> {
                            UserProfile matchingProfile = curProfilesByUuid.get(newProfile.getUuid());
                            boolean wasAdmin = UserProfile.USER_TYPE_SYS_ADMIN.equals(matchingProfile.getUserTypeId());
                            boolean isAdmin = UserProfile.USER_TYPE_SYS_ADMIN.equals(newProfile.getUserTypeId());
                            // Keeps only users whose system-administrator status differs between
                            // the looked-up and incoming profiles. For example, an admin changed
                            // to a basic user is kept; a user who only changed email is dropped.
                            return wasAdmin != isAdmin;
                        }
                ).toArray(UserProfile[]::new);
            String[] usernames = Stream.of(newProfiles).map(UserProfile::getUsername).toArray(String[]::new);
            // Requests are regenerated from a fresh service lookup by username, not from the
            // incoming profile objects.
            syncUsersInBatch(userResponseGenerator.generateUserSyncRequests(usernames));
        } catch (Exception e) {
            LOG.error("Error trying to update user", e);
        }
    }

    private void onUserObjectFaviconPreferenceChangedInternal(String username) {
        if (isRpaDisabled()) {
            return;
        }

        try {
            // Re-sends the single user without the role filter, so users with role DEFAULT are
            // also synced here.
            syncUsersInBatch(userResponseGenerator.generateUserSyncRequests(new String[] {username}));
        } catch (Exception e) {
            LOG.error("Failed to sync after object favicon setting change for user: " + username, e);
        }
    }

    private boolean hasRolesOfInterest(Long[] groupIds) {
        // True when the given ids share at least one element with the three role group ids. Admin
        // status comes from user type rather than a group, so it plays no part in this check.
        return !Collections
            .disjoint(Arrays.asList(SystemRoleAeImpl.DESIGNER.getGroupId(), SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId(),
                SystemRoleAeImpl.RPA_OPERATIONS_MANAGER.getGroupId()), Arrays.asList(groupIds));
    }

    private boolean hasRolesOfInterest(UserSyncRequest userSyncRequest) {
        // Matches the role strings written by UserResponseGeneratorImpl.populateUserModelBase. A
        // request with role DEFAULT passes only when it is flagged as a service account.
        return userSyncRequest.isServiceAccount() || "ADMIN".equals(userSyncRequest.getRole()) || "DEVELOPER"
            .equals(userSyncRequest.getRole()) || "RPA_OPERATIONS_MANAGER".equals(userSyncRequest.getRole());
    }

    /**
     * Batches up users in <= RPA_BATCH_SIZE chunks, each of which will be sent to RPA in a separate request
     */
    private void syncUsersInBatch(List<UserSyncRequest> userSyncRequests) {
        // A null list is ignored. An empty list partitions into zero chunks, so no request is
        // sent.
        if (userSyncRequests == null) {
            return;
        }
        // Guava partitions the list into consecutive chunks of RPA_BATCH_SIZE, with only the last
        // chunk possibly smaller.
        List<List<UserSyncRequest>> batchedRequests = Lists.partition(userSyncRequests, RPA_BATCH_SIZE);
        batchedRequests.forEach(this::syncUsers);
    }
}
