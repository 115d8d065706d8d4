/*
 * Serves an admin-only GET endpoint that returns, as a JSON array, every user sync request that
 * UserHelper produces starting from user id 1. supports decides whether a request path belongs to
 * this handler. handleRequestInternal first checks that the caller is a system administrator, then
 * that the method is GET, and only after both reads all requests into memory and writes them to
 * the response.
 */
package com.torneno.rpa.user;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.model.UserSyncRequest;
import com.torneno.rpa.utils.PathParser;
import com.torneno.rpa.utils.UserHelper;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Internal API that returns list of all the users in the
 * given Appian instance that can onboard with Appian RPA
 */
@SuppressWarnings({"UnstableApiUsage"})
public class AppianRpaUsersRequestHandler extends AbstractRequestHandler {

    private static Logger LOG = Logger.getLogger(AppianRpaUsersRequestHandler.class);

    // Static because a built Gson instance can be shared across threads, so one serializer serves
    // concurrent requests.
    private static final Gson JSON_SERIALIZER = new GsonBuilder()
        .serializeNulls() // null fields are written out too
        .create();

    private UserProfileService userProfileService;
    private Supplier<String> userSupplier;
    private PathParser pathParser;
    private UserHelper userHelper;
    // First user id handed to UserHelper when paging through users.
    private static final Long USER_START_ID = 1L;

    public AppianRpaUsersRequestHandler(ContextFacade contextFacade, Supplier<String> userSupplier,
                                        UserProfileService userProfileService, PathParser pathParser,
                                        UserHelper userHelper) {
        super(contextFacade);
        this.userSupplier = userSupplier;
        this.userProfileService = userProfileService;
        this.pathParser = pathParser;
        this.userHelper = userHelper;
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String username = this.userSupplier.get();
        // The admin check runs before the method check, so a non-admin gets 403 even for a non-GET
        // request.
        if (!isAdmin(username)) {
            LOG.debug("Only Admins may use this endpoint");
            response.sendError(HttpStatus.FORBIDDEN.value());
            return;
        }
        if (!HttpMethod.GET.matches(request.getMethod())) {
            response.sendError(HttpStatus.METHOD_NOT_ALLOWED.value());
            LOG.debug("This endpoint only accepts GET request, received: " + request.getMethod());
            return;
        }
        // Passes -1 as the page size argument and 1 as the starting id; the iterator is drained in
        // full below.
        Iterator<UserSyncRequest> iterator =
            userHelper.getUserSyncRequests(-1, USER_START_ID);
        // Holds every returned user in memory at once before serialization.
        List<UserSyncRequest> allUsers = Lists.newArrayList(iterator);
        response.getWriter().write(generate(allUsers));
    }

    private boolean isAdmin(String username) {
        // Calling equals on the constant means a null user type id yields false rather than an
        // exception.
        return UserProfile.USER_TYPE_SYS_ADMIN.equals(userProfileService.getUser(username).getUserTypeId());
    }

    private String generate(List<UserSyncRequest> userProfiles) {
        LOG.trace("Creating users list response ");
        return JSON_SERIALIZER.toJson(userProfiles);
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // True when the v1 request path has the users segment at the users request type index.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.USERS_PATH_PARAM, PathIndices.USERS_REQUEST_TYPE_INDEX);
    }
}
