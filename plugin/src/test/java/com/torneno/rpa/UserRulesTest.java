/*
 * Checks user handling outside the HTTP layer: the role chosen for the user sync model, the time
 * window of user tokens, the gap-filling and paged iterators, and the merging of four role lists
 * into one user stream. It also checks which requests the RPA request matcher claims. Host
 * directory data is loaded from the default resource once before all tests, and several tests take
 * users by their position in the directory's order.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;
import com.torneno.rpa.filter.RpaRequestMatcher;
import com.torneno.rpa.login.RpaUserTokenValidator;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.user.UserResponseGeneratorImpl;
import com.torneno.rpa.user.UserZippingIterator;
import com.torneno.rpa.utils.GapFillingIterator;
import com.torneno.rpa.utils.LazyFetchResultPageIterator;
import com.torneno.security.auth.token.UserToken;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.usersettings.service.UserSettingsService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import standin.host.HostDirectory;

class UserRulesTest extends PluginTestSupport {

    @BeforeAll
    static void defaultHostData() {
        HostDirectory.load(HostDirectory.DEFAULT_RESOURCE);
    }

    /**
     * Fills a sync model for the directory's first user and returns its role, adding +sa when the
     * service account flag is set; the last argument is always true here.
     */
    static String role(boolean admin, boolean designer, boolean serviceAccount, boolean opsManager) {
        UserSyncRequest model = new UserSyncRequest();
        UserResponseGeneratorImpl.populateUserModelBase(model, HostDirectory.get().usersInOrder().get(0),
            admin, designer, serviceAccount, opsManager, true);
        return model.getRole() + (model.isServiceAccount() ? "+sa" : "");
    }

    @Test
    void rolePrecedence() {
        // Admin wins over all, designer comes next, then ops manager; the service account flag is
        // kept beside the role rather than being a role, and on its own it leaves DEFAULT.
        assertEquals("ADMIN+sa", role(true, true, true, true));
        assertEquals("DEVELOPER", role(false, true, false, true));
        assertEquals("RPA_OPERATIONS_MANAGER+sa", role(false, false, true, true));
        assertEquals("DEFAULT+sa", role(false, false, true, false));
        assertEquals("DEFAULT", role(false, false, false, false));
    }

    @Test
    void tokenTimeWindow() throws Exception {
        RpaUserTokenValidator validator = context().getBean(RpaUserTokenValidator.class);
        long now = System.currentTimeMillis();
        // Tokens are accepted up to about a minute old: 59 seconds passes, while 61 seconds, a
        // time a minute ahead and an inactive user all throw IllegalStateException.
        validator.validate(new UserToken("dana.designer", now - 59_000));
        assertThrows(IllegalStateException.class, () -> validator.validate(new UserToken("dana.designer", now - 61_000)));
        assertThrows(IllegalStateException.class, () -> validator.validate(new UserToken("dana.designer", now + 60_000)));
        assertThrows(IllegalStateException.class, () -> validator.validate(new UserToken("ian.inactive", now)));
    }

    static <E> List<Object> slots(Iterator<Optional<E>> iterator) {
        // Turns each empty slot into - so the gaps show in the expected lists.
        return Lists.newArrayList(iterator).stream().map(o -> o.<Object>map(e -> e).orElse("-")).collect(Collectors.toList());
    }

    @Test
    void gapsAndPages() {
        // Starting from id 1, ids 2 and 5 give a slot for each id up to 5, empty for 1, 3 and 4;
        // starting from 3, ids 1 and 2 are dropped and 4 becomes a gap.
        assertEquals(Arrays.asList("-", 2L, "-", "-", 5L), slots(new GapFillingIterator<>(Arrays.asList(2L, 5L).iterator(), id -> id, 1L)));
        assertEquals(Arrays.asList(3L, "-", 5L), slots(new GapFillingIterator<>(Arrays.asList(1L, 2L, 3L, 5L).iterator(), id -> id, 3L)));

        List<Integer> data = Arrays.asList(1, 2, 3, 4, 5);
        List<String> calls = new ArrayList<>();
        // The fetcher logs each call and returns the slice at start; pages of 2 over five items
        // take three fetches, 0+2, 2+2 and 4+2, the last one returning a single item.
        Iterator<Integer> pages = new LazyFetchResultPageIterator<List<Integer>, Integer>((start, size) -> {
            calls.add(start + "+" + size);
            return data.subList(Math.min(start, data.size()), Math.min(start + size, data.size()));
        }, page -> page.toArray(new Integer[0]), 2);
        assertEquals(data, Lists.newArrayList(pages));
        assertEquals(Arrays.asList("0+2", "2+2", "4+2"), calls);
        // A fetcher that returns null gives an iterator with no elements.
        assertFalse(new LazyFetchResultPageIterator<Object, Object>((start, size) -> null, page -> new Object[0], 2).hasNext());
    }

    @Test
    void zippingPrefersAdminThenDesignerThenServiceAccountThenOpsManager() {
        List<HostDirectory.HostUser> u = HostDirectory.get().usersInOrder();
        UserSettingsService settings = (username, key, fallback) -> fallback;
        // Four lists are merged by id: admin, designer, service account and ops manager. Each user
        // appears once, in id order, with the highest role of the lists it is in. Users in both
        // the service account and ops manager lists get the ops manager role, and the settings
        // service simply returns each fallback.
        Iterator<Optional<UserSyncRequest>> zipped = new UserZippingIterator(gaps(u.get(0)), gaps(u.get(0), u.get(1)),
            gaps(u.get(1), u.get(2), u.get(4)), gaps(u.get(2), u.get(3), u.get(4)), settings);
        assertEquals(Arrays.asList("administrator:ADMIN", "dana.designer:DEVELOPER", "olga.ops:RPA_OPERATIONS_MANAGER",
            "svc.robot:RPA_OPERATIONS_MANAGER", "bob.basic:RPA_OPERATIONS_MANAGER"),
            Lists.newArrayList(zipped).stream().map(o -> o.get().getUsername() + ":" + o.get().getRole()).collect(Collectors.toList()));
    }

    static GapFillingIterator<UserProfile> gaps(UserProfile... users) {
        // Fills gaps by user id starting from 1, so all four lists line up slot by slot for the
        // merge.
        return new GapFillingIterator<>(Arrays.asList(users).iterator(), User::getId, 1L);
    }

    /**
     * Builds a GET with the given servlet path and Authorization value, adding each named header
     * with a user UUID as its value.
     */
    static boolean matches(String servletPath, String authorization, String... headers) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/suite" + servletPath);
        request.setServletPath(servletPath);
        request.addHeader("Authorization", authorization);
        for (String header : headers) {
            request.addHeader(header, "6f1d2c3a-0002-4a1b-9c01-d0000000000d");
        }
        return new RpaRequestMatcher().matches(request);
    }

    @Test
    void requestMatcherHeadersAndPaths() {
        // These match: /webapi exactly and the content path shown, with RpaBearer plus a token
        // (leading spaces allowed) and a User-UUID header written in any case.
        assertTrue(matches("/webapi", "RpaBearer t", "User-UUID"));
        assertTrue(matches("/rest/a/content/latest/1", "  RpaBearer t", "user-uuid"));
        // These don't match: a longer path, another /rest/a path, no User-UUID header, a lowercase
        // scheme, a scheme with no token, and Basic.
        assertFalse(matches("/webapis", "RpaBearer t", "User-UUID"));
        assertFalse(matches("/rest/a/other/1", "RpaBearer t", "User-UUID"));
        assertFalse(matches("/webapi", "RpaBearer t"));
        assertFalse(matches("/webapi", "rpabearer t", "User-UUID"));
        assertFalse(matches("/webapi", "RpaBearer", "User-UUID"));
        assertFalse(matches("/webapi", "Basic t", "User-UUID"));
    }
}
