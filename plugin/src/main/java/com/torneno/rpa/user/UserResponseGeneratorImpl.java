/*
 * Builds the user payloads sent to the RPA service: JSON login responses for one user, and
 * UserSyncRequest lists for bulk sync. Both paths derive a single role from the profile's user
 * type and the user's membership in the designer, service-account and RPA operations manager
 * groups. Both also read the object favicon setting, defaulting to true, and write everything
 * through the static populateUserModelBase. UserZippingIterator also calls that static method, so
 * role strings stay consistent across all producers.
 */
package com.torneno.rpa.user;

import com.torneno.rpa.model.LoginResponse;
import com.torneno.rpa.model.UserModel;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.cfg.AdminSecurityConfiguration;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.usersettings.service.UserSettingsService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class UserResponseGeneratorImpl implements UserResponseGenerator {

    private static final Logger LOG = Logger.getLogger(UserResponseGeneratorImpl.class);

    /**
     * serializeNulls makes null fields appear in the JSON as null instead of being omitted.
     */
    private static final Gson JSON_SERIALIZER = new GsonBuilder().serializeNulls().create();

    private UserProfileService userProfileService;

    private GroupService groupService;

    private AdminSecurityConfiguration adminSecurityConfiguration;

    private UserSettingsService userSettingsService;

    public UserResponseGeneratorImpl(final UserProfileService userProfileService, final GroupService groupService,
        final AdminSecurityConfiguration adminSecurityConfiguration, final UserSettingsService userSettingsService) {
        this.userProfileService = userProfileService;
        this.groupService = groupService;
        this.adminSecurityConfiguration = adminSecurityConfiguration;
        this.userSettingsService = userSettingsService;
    }

    /**
     * Sets exactly one role, with precedence ADMIN, then DEVELOPER, then RPA_OPERATIONS_MANAGER,
     * then DEFAULT. For example, isDesigner and isRpaOperationsManager both true gives DEVELOPER.
     * The service-account flag is stored separately and does not affect the role.
     */
    public static void populateUserModelBase(final UserModel userModel, final User user, final boolean isAdmin,
        final boolean isDesigner, final boolean isServiceAccount, final boolean isRpaOperationsManager, final boolean isAlternativeFaviconEnabled) {
        userModel.setUsername(user.getUsername());
        userModel.setUuid(user.getUuid());
        userModel.setFirstName(user.getFirstName());
        userModel.setLastName(user.getLastName());
        userModel.setEmail(user.getEmail());
        userModel.setServiceAccount(isServiceAccount);
        userModel.setIsAlternativeFavicon(isAlternativeFaviconEnabled);
        if (isAdmin) {
            userModel.setRole("ADMIN");
        } else if (isDesigner) {
            userModel.setRole("DEVELOPER");
        } else if (isRpaOperationsManager) {
            userModel.setRole("RPA_OPERATIONS_MANAGER");
        } else {
            userModel.setRole("DEFAULT");
        }
    }

    public String serializeUserSyncRequestList(final List<UserSyncRequest> users) {
        return JSON_SERIALIZER.toJson(users);
    }

    @Override
    public String generate(final String username) {
        UserProfile user = userProfileService.getUser(username);
        return generate(user);
    }

    public String generate(final UserProfile user) {
        String username = user.getUsername();
        LOG.debug("Creating login response for " + username);
        LoginResponse response = new LoginResponse();
        populateWithGroup(response, user);
        // Only the login response carries the session timeout; sync requests built in
        // generateUserSyncRequests do not.
        response.setSessionTimeoutMinutes(adminSecurityConfiguration.getSessionTimeoutInMinutes());

        String output = JSON_SERIALIZER.toJson(response);
        LOG.trace(output);
        return output;
    }

    public void populateWithGroup(final UserModel userModel, final UserProfile user) {
        String username = user.getUsername();
        boolean isAdmin = false;
        boolean isDesigner = false;
        boolean isServiceAccount = false;
        boolean isRpaOperationsManager = false;
        try {
            // The role checks short-circuit: a system administrator is never tested for designer
            // membership, and a designer is never tested for the RPA operations manager group.
            if (UserProfile.USER_TYPE_SYS_ADMIN.equals(user.getUserTypeId())) {
                isAdmin = true;
            } else if (groupService.isUserMember(username, SystemRoleAeImpl.DESIGNER.getGroupId())) {
                isDesigner = true;
            } else if (groupService.isUserMember(username, SystemRoleAeImpl.RPA_OPERATIONS_MANAGER.getGroupId())) {
                isRpaOperationsManager = true;
            }
            // Service-account membership is checked for every user, independently of the role
            // chain above.
            if (groupService.isUserMember(username, SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId())) {
                isServiceAccount = true;
            }
            boolean isFaviconEnabled = userSettingsService.getBooleanUserSetting(username, "showObjectFavicons.key", true);
            UserResponseGeneratorImpl.populateUserModelBase(userModel, user, isAdmin, isDesigner, isServiceAccount, isRpaOperationsManager, isFaviconEnabled);
        } catch (InvalidGroupException | PrivilegeException e) {
            // The checked group exceptions are rethrown unchecked, so callers see a
            // RuntimeException that keeps the original as its cause.
            throw new RuntimeException("Failed to get group information for " + username, e);
        }
    }

    @Override
    public List<UserSyncRequest> generateUserSyncRequests(final String[] usernames) {
        UserProfile[] userProfiles = userProfileService.getUsers(usernames);
        return generateUserSyncRequests(userProfiles);
    }

    public List<UserSyncRequest> generateUserSyncRequests(final UserProfile[] userProfiles) {
        return Arrays.stream(userProfiles).map(userProfile -> {
                // One call checks all three groups. The result is positional, so index 0 is
                // designer, 1 is service account and 2 is RPA operations manager; reordering this
                // array requires changing the indices used below. Designer is flagged even for
                // admins, but populateUserModelBase still assigns ADMIN first.
                boolean[] groupMembership = groupService.isUserMemberOfGroups(userProfile.getUsername(),
                    new Long[]{SystemRoleAeImpl.DESIGNER.getGroupId(),
                            SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId(),
                            SystemRoleAeImpl.RPA_OPERATIONS_MANAGER.getGroupId()});
                boolean isFaviconEnabled = userSettingsService.getBooleanUserSetting(userProfile.getUsername(), "showObjectFavicons.key", true);
                UserSyncRequest userSyncRequest = new UserSyncRequest();
                populateUserModelBase(userSyncRequest, userProfile,
                    UserProfile.USER_TYPE_SYS_ADMIN.equals(userProfile.getUserTypeId()), groupMembership[0],
                    groupMembership[1], groupMembership[2], isFaviconEnabled);
                return userSyncRequest;
            }
        ).collect(Collectors.toList());
    }

}
