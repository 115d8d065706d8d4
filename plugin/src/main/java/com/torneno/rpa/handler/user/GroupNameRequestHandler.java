/*
 * Answers a request for one group's name. handleRequestInternal reads the groupId query parameter,
 * looks the group up through the extended group service and writes the group's name to the
 * response as a JSON string. supports claims a request when the versioned path has the group-names
 * segment at its fixed index. A missing parameter gives a 400 with the group-not-specified code.
 * Any later failure gives a 400 with the insufficient-privilege code.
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
import com.google.gson.Gson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class GroupNameRequestHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(GroupNameRequestHandler.class);
    /**
     * Query parameter that carries the numeric id of the group to look up.
     */
    private static final String GROUP_ID_PARAM = "groupId";

    private final PathParser pathParser;
    private final Gson gson;
    private final ErrorReporter errorReporter;
    /**
     * The only service this handler calls; it is used to resolve the id to a Group.
     */
    private final ExtendedGroupService extendedGroupService;

    public GroupNameRequestHandler(ContextFacade contextFacade,
                                   PathParser pathParser, ErrorReporter errorReporter,
                                   ExtendedUserService extendedUserService, ExtendedGroupService extendedGroupService) {
        super(contextFacade);

        this.pathParser = pathParser;
        this.extendedGroupService = extendedGroupService;
        this.gson = new Gson();
        this.errorReporter = errorReporter;
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String groupIdParam = request.getParameter(GROUP_ID_PARAM);
        if (groupIdParam == null) {
            // Only an absent parameter takes this branch. An empty or non-numeric value goes on
            // and fails in the parse inside the try.
            this.errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.GROUP_NOT_SPECIFIED);
            LOG.error("Not group id provided. Group is null");
            return;
        }
        try {
            // An id that is not a number fails here and is reported by the catch below.
            Long groupId = Long.valueOf(groupIdParam);
           // If the lookup returns null, the getGroupName call below throws, and the catch reports
           // it like any other failure.
           Group group = this.extendedGroupService.getGroup(groupId);
            // Gson encodes a String as a quoted JSON string, so a group named Sales is written
            // with its quotes as "Sales".
            response.getWriter().write(gson.toJson(group.getGroupName()));
        } catch (Exception e) {
            // Every exception from the parse, the lookup or the write is reported the same way: 400
            // with the insufficient-privilege code.
            this.errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_INSUFFICIENT_PRIVILEGE);
            LOG.error(String.format("You do not have sufficient privilege to retrieve the information of the user group with id: %s.", groupIdParam),
                e
            );
        }
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Matches only version-1 paths whose segment at the group-name index is the group-names
        // parameter.
        return this.pathParser.requestV1ContainsPathAtIndex(request, PathParameters.GROUP_NAMES_PATH_PARAM, PathIndices.GROUP_NAME_REQUEST_TYPE_INDEX);
    }

}
