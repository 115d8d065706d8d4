// Stand-in of the host platform's user, group, user settings, user details and API key services, on its directory; not the real thing.
package standin.host;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.apikey.runtime.ApiKeyAuthToken;
import com.torneno.apikey.runtime.ApiKeyAuthenticator;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;
import com.torneno.usersettings.service.UserSettingsService;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import standin.host.HostDirectory.HostGroup;
import standin.host.HostDirectory.HostUser;

/**
 * Answers the plug-in's user, group, setting, sign-in and API key lookups from the directory
 * returned by HostDirectory.get() on each call. Profile lookups give null for an unknown user and
 * getUsers drops such users, while loadUserByUsername and authenticate throw; unknown groups throw
 * InvalidGroupException in the methods that declare it.
 */
public class HostUsers implements UserProfileService, ExtendedUserService, ExtendedGroupService, UserSettingsService,
    AppianUserDetailsService, ApiKeyAuthenticator<UserProfile> {

    private static HostDirectory directory() {
        return HostDirectory.get();
    }

    @Override
    public UserProfile getUser(String username) {
        return directory().user(username).orElse(null);
    }

    @Override
    public UserProfile getUserByUuid(String uuid) {
        return directory().userByUuid(uuid).orElse(null);
    }

    @Override
    public UserProfile[] getUsers(String[] usernames) {
        return Arrays.stream(usernames).map(this::getUser).filter(Objects::nonNull).toArray(UserProfile[]::new);
    }

    @Override
    public String getUsernameByUuid(String uuid) {
        return directory().userByUuid(uuid).map(User::getUsername).orElse(null);
    }

    @Override
    public ResultPage findActiveSystemAdminsPaging(boolean flag, int startIndex, int batchSize, int sortBy, int sortOrder) {
        return page(directory().usersInOrder().stream()
            .filter(u -> u.isActive() && UserProfile.USER_TYPE_SYS_ADMIN.equals(u.getUserTypeId())), startIndex, batchSize);
    }

    @Override
    public ResultPage getDeactivatedUsersPaging(int startIndex, int batchSize, int sortBy, int sortOrder) {
        return page(directory().usersInOrder().stream().filter(u -> !u.isActive()), startIndex, batchSize);
    }

    @Override
    public ResultPage getUsersForGroupByRolePaging(Long groupId, int role, int startIndex, int batchSize, int sortBy,
        int sortOrder) throws InvalidGroupException {
        HostGroup group = directory().group(groupId)
            .orElseThrow(() -> new InvalidGroupException(ErrorCode.INVALID_GROUP, groupId));
        return page(directory().usersInOrder().stream()
            .filter(u -> u.isActive() && Integer.valueOf(role).equals(group.members.get(u.getUsername()))), startIndex, batchSize);
    }

    /** Pages in the given order; a batch size of -1 takes all from the start index. */
    private static ResultPage page(Stream<HostUser> users, int startIndex, int batchSize) {
        // The total counts every user before paging: with 5 users, start 2 and batch 2 the page
        // holds the third and fourth, total 5.
        List<HostUser> all = users.collect(Collectors.toList());
        Stream<HostUser> page = all.stream().skip(Math.max(0, startIndex));
        if (batchSize >= 0) {
            page = page.limit(batchSize);
        }
        return new ResultPage(page.toArray(UserProfile[]::new), all.size());
    }

    @Override
    public boolean isUserMember(String username, Long groupId) throws InvalidGroupException {
        if (!directory().group(groupId).isPresent()) {
            throw new InvalidGroupException(ErrorCode.INVALID_GROUP, groupId);
        }
        return directory().isMember(username, groupId);
    }

    @Override
    public boolean[] isUserMemberOfGroups(String username, Long[] groupIds) {
        boolean[] members = new boolean[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            members[i] = directory().isMember(username, groupIds[i]);
        }
        return members;
    }

    @Override
    public Group getGroup(Long groupId) throws InvalidGroupException {
        return directory().group(groupId).orElseThrow(() -> new InvalidGroupException(ErrorCode.INVALID_GROUP, groupId));
    }

    @Override
    public Group[] getGroupsForUserByRole(String username, int role) {
        return directory().groups.stream()
            .filter(g -> g.members.entrySet().stream()
                .anyMatch(m -> m.getKey().equalsIgnoreCase(username) && m.getValue() == role))
            .toArray(Group[]::new);
    }

    @Override
    public User[] getMemberUsers(Long[] groupIds) {
        return directory().usersInOrder().stream()
            .filter(u -> Arrays.stream(groupIds).anyMatch(id -> directory().isMember(u.getUsername(), id)))
            .toArray(User[]::new);
    }

    @Override
    public boolean getBooleanUserSetting(String username, String settingKey, boolean defaultValue) {
        Object value = directory().user(username).map(u -> u.settings.get(settingKey)).orElse(null);
        // Any stored value is turned into a string, so only text equal to true, ignoring case,
        // gives true.
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    @Override
    public UserDetails loadUserByUsername(String username) {
        HostUser user = directory().user(username).orElseThrow(() -> new UsernameNotFoundException(username));
        // A user without a password gets an empty one, and an inactive user is built disabled.
        return new org.springframework.security.core.userdetails.User(user.getUsername(),
            user.password == null ? "" : user.password, user.isActive(), true, true, true,
            AuthorityUtils.createAuthorityList(UserProfile.USER_TYPE_SYS_ADMIN.equals(user.getUserTypeId())
                ? "ROLE_SYSTEM_ADMIN" : "ROLE_USER"));
    }

    @Override
    public UserProfile authenticate(ApiKeyAuthToken token) {
        String username = directory().apiKeys.get(String.valueOf(token.getCredentials()).trim());
        HostUser user = username == null ? null : directory().user(username).orElse(null);
        if (user == null || !user.isActive()) {
            throw new BadCredentialsException("Unknown API key");
        }
        return user;
    }
}
