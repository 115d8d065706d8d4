/*
 * Builds a sequence of user sync requests by combining several sources of users, each ordered by
 * user id. System admins come from a single service call, while designer, service account and RPA
 * operations manager group members are fetched page by page through per-group suppliers fed to
 * LazyFetchResultPageIterator. Each source is wrapped in a GapFillingIterator keyed on user id
 * from a common start id. UserZippingIterator then merges the four sources with the user settings
 * service into optional requests, and empty ones are dropped.
 */
package com.torneno.rpa.utils;

import com.torneno.ag.ExtendedUserService;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.user.UserZippingIterator;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserBase;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.usersettings.service.UserSettingsService;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public class UserHelper {

  public static final Integer EXTENDED_USER_SERVICE_PAGE_SIZE = 100;
  private ExtendedUserService extendedUserService;
  private UserSettingsService userSettingsService;

  public UserHelper(ExtendedUserService extendedUserService, UserSettingsService userSettingsService) {
    this.extendedUserService = extendedUserService;
    this.userSettingsService = userSettingsService;
  }

  public Iterator<UserProfile> orderedAdminUsers() {
    // Admins are fetched in one call rather than through a paging iterator like the groups.
    ResultPage adminUsersResultPage = extendedUserService.findActiveSystemAdminsPaging(false, 0, -1,
        User.SORT_BY_ID, Constants.SORT_ORDER_ASCENDING);

    // Results are cast to UserProfile[] and re-sorted by id locally, so the iterator is ascending
    // whatever order the service returned.
    return Arrays.stream((UserProfile[]) adminUsersResultPage.getResults())
        .sorted(Comparator.comparing(User::getId))
        .iterator();
  }

  public Iterator<User> deactivatedUsers() {
    ResultPage deactivatedUsersResultPage = extendedUserService.getDeactivatedUsersPaging(0, -1, User.SORT_BY_ID,
        Constants.SORT_ORDER_ASCENDING);
    // Usernames from the deactivated page are resolved into full User objects with a single
    // getUsers call.
    User[] deactivatedUsers = extendedUserService.getUsers(
        Arrays.stream((UserProfile[]) deactivatedUsersResultPage.getResults())
        .map(UserBase::getUsername)
        .toArray(String[]::new));

    return Arrays.asList(deactivatedUsers).iterator();
  }

  /**
   * Returns a page fetcher taking a start index and page size, with the group, member role and
   * ascending id order fixed, so a lazy iterator can request successive pages.
   */
  public BiFunction<Integer, Integer, ResultPage> usersForGroupSupplier(SystemRoleAeImpl groupSystemRole) {
    return (startIdx, pageSize) -> {
      try {
        return extendedUserService.getUsersForGroupByRolePaging(groupSystemRole.getGroupId(),
                                                                GroupService.USER_ROLE_MEMBER,
                                                                startIdx,
                                                                pageSize,
                                                                User.SORT_BY_ID,
                                                                Constants.SORT_ORDER_ASCENDING);
      } catch (Exception e) {
        // BiFunction cannot throw checked exceptions, so service failures are rethrown unchecked
        // with the cause kept.
        throw new RuntimeException(e);
      }
    };
  }

  public Iterator<UserSyncRequest> getUserSyncRequests(int pageSize, long startId) {
    Iterator<UserProfile> adminUsers = orderedAdminUsers();
    Function<ResultPage, UserProfile[]> pageMapper = resultPage -> (UserProfile[]) resultPage.getResults();
    // Each group has its own supplier and iterator, so the three groups page independently with
    // the same pageSize.
    Iterator<UserProfile> designers = new LazyFetchResultPageIterator(usersForGroupSupplier(SystemRoleAeImpl.DESIGNER),
        pageMapper, pageSize);
    Iterator<UserProfile> serviceAccounts = new LazyFetchResultPageIterator(usersForGroupSupplier(SystemRoleAeImpl.SERVICE_ACCOUNT),
        pageMapper, pageSize);
    Iterator<UserProfile> rpaOperationManagers = new LazyFetchResultPageIterator(usersForGroupSupplier(SystemRoleAeImpl.RPA_OPERATIONS_MANAGER),
        pageMapper, pageSize);

    // All four sources use the same id key and startId before being zipped together with the
    // settings service.
    Iterator<Optional<UserSyncRequest>> activeUsers = new UserZippingIterator(
        new GapFillingIterator<>(adminUsers, User::getId, startId),
        new GapFillingIterator<>(designers, User::getId, startId),
        new GapFillingIterator<>(serviceAccounts, User::getId, startId),
        new GapFillingIterator<>(rpaOperationManagers, User::getId, startId),
        userSettingsService);

    // Guava's filter and transform are lazy views, so requests are produced only as the caller
    // advances the iterator.
    return Iterators.transform(Iterators.filter(activeUsers, Optional::isPresent), Optional::get);
  }
}
