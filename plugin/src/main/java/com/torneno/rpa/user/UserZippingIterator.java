/*
 * Merges four GapFillingIterators of user profiles, one per role, by advancing all of them one
 * step per call. Each step yields an Optional UserSyncRequest: the profile is taken from the first
 * source that produced a value at that step. The role flags are then set from which of the four
 * sources produced a value at that same step. The result is empty when every source produced an
 * empty slot.
 */
package com.torneno.rpa.user;

import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.utils.GapFillingIterator;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.usersettings.service.UserSettingsService;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;

public class UserZippingIterator implements Iterator<Optional<UserSyncRequest>> {

    private final GapFillingIterator<UserProfile> adminUsers;

    private final GapFillingIterator<UserProfile> designers;

    private final GapFillingIterator<UserProfile> serviceAccounts;

    private final GapFillingIterator<UserProfile> rpaOperationsManagers;

    private final UserSettingsService userSettingsService;

    /**
     * Zips 4 iterators of UserProfiles into a combined stream of UserSyncRequests.
     *
     * @param adminUsers            admins
     * @param designers             designers
     * @param serviceAccounts       service accounts
     * @param rpaOperationsManagers RPA operations managers
     */
    public UserZippingIterator(final GapFillingIterator<UserProfile> adminUsers,
        final GapFillingIterator<UserProfile> designers, final GapFillingIterator<UserProfile> serviceAccounts,
        final GapFillingIterator<UserProfile> rpaOperationsManagers, final UserSettingsService userSettingsService) {
        this.adminUsers = adminUsers;
        this.designers = designers;
        this.serviceAccounts = serviceAccounts;
        this.rpaOperationsManagers = rpaOperationsManagers;
        this.userSettingsService = userSettingsService;
    }

    @Override
    public boolean hasNext() {
        // Stays true while any source has items left; sources that are already exhausted
        // contribute an empty slot.
        return adminUsers.hasNext() || designers.hasNext() || serviceAccounts.hasNext() || rpaOperationsManagers.hasNext();
    }

    @Override
    public Optional<UserSyncRequest> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Every source that still has items is advanced exactly once per call, keeping the four
        // sources in step.
        Optional<UserProfile> curAdminUser = adminUsers.hasNext() ? adminUsers.next() : Optional.empty();
        Optional<UserProfile> curDesigner = designers.hasNext() ? designers.next() : Optional.empty();
        Optional<UserProfile> curServiceAccount = serviceAccounts.hasNext() ? serviceAccounts.next() : Optional.empty();
        Optional<UserProfile> curRpaOperationsManagers = rpaOperationsManagers.hasNext() ? rpaOperationsManagers.next() : Optional.empty();

        // Take the first present user, preferring admin, then designer, service account, RPA operations manager
        Optional<UserProfile> curUser = Optional.ofNullable(curAdminUser.orElse(curDesigner
                .orElse(curServiceAccount.orElse(curRpaOperationsManagers.orElse(null)))));

        UserSyncRequest userSyncRequest = null;
        if (curUser.isPresent()) {
            userSyncRequest = new UserSyncRequest();
            boolean isFaviconEnabled = userSettingsService.getBooleanUserSetting(
                    curUser.get().getUsername(), "showObjectFavicons.key", true);
            // All four flags apply to the single chosen profile. For example, admin and
            // service-account slots both present give role ADMIN with the service-account flag
            // set, using the admin source's profile.
            UserResponseGeneratorImpl.populateUserModelBase(userSyncRequest, curUser.get(),
                    curAdminUser.isPresent(), curDesigner.isPresent(),
                    curServiceAccount.isPresent(), curRpaOperationsManagers.isPresent(),
                    isFaviconEnabled);
        }
        // Empty when all four slots were empty, so callers must skip empty results rather than
        // treat the sequence as finished.
        return Optional.ofNullable(userSyncRequest);
    }
}
