/*
 * Answers a request for the ids of the groups a user belongs to as a member. handleRequestInternal
 * reads the userId query parameter and resolves it to a username through the extended user
 * service. It then asks the extended group service for that user's groups in the member role and
 * writes their ids as a JSON array. supports claims a request when the versioned path has the
 * role-map segment at its fixed index.
 */
package com.torneno.rpa.handler.user;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.utils.PathParser;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.GroupService;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class RoleMapRequestHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(RoleMapRequestHandler.class);
    /**
     * Query parameter carrying the user's UUID, which is resolved to a username before the group
     * query.
     */
    private static final String USER_ID_PARAM = "userId";

    private final PathParser pathParser;
    private final Gson gson;
    private final ErrorReporter errorReporter;
    private final ExtendedUserService extendedUserService;
    private final ExtendedGroupService extendedGroupService;

    public RoleMapRequestHandler(ContextFacade contextFacade,
                                PathParser pathParser, ErrorReporter errorReporter,
                                 ExtendedUserService extendedUserService, ExtendedGroupService extendedGroupService) {
        super(contextFacade);

        this.pathParser = pathParser;
        this.extendedGroupService = extendedGroupService;
        this.gson = new Gson();
        this.errorReporter = errorReporter;
        this.extendedUserService = extendedUserService;
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String userId = request.getParameter(USER_ID_PARAM);
        // if userId == null -> not found error
        if (userId == null) {
            this.errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_USER_NOT_FOUND);
            return;
        }
        // This lookup is outside the try, so an exception it throws is not turned into the
        // insufficient-privilege response below.
        String username = this.extendedUserService.getUsernameByUuid(userId);
        try {
            // Asks only for groups in which the user holds the member role.
            Group[] groups = this.extendedGroupService.getGroupsForUserByRole(username, GroupService.USER_ROLE_MEMBER);
            ArrayList<Long> groupIds = new ArrayList<Long>();
            for (Group g : groups) {
                groupIds.add(g.getId());
            }
            // Writes a JSON array of group ids, for example [12,40]. A user in no groups gets [].
            response.getWriter().write(gson.toJson(groupIds));
        } catch (Exception e) {
            // Every failure in the group query or the write is reported as a 400 with the
            // insufficient-privilege code.
            this.errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_INSUFFICIENT_PRIVILEGE);
            LOG.error("You do not have sufficient privilege to retrieve user group information.", e);
        }
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        return this.pathParser.requestV1ContainsPathAtIndex(request, PathParameters.ROLEMAP_PATH_PARAM, PathIndices.ROLEMAP_REQUEST_TYPE_INDEX);
    }
}
