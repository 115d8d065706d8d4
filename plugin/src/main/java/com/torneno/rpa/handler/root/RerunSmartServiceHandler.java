package com.torneno.rpa.handler.root;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.constants.RpaConstants;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.facade.WorkServiceFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.process.RerunSmartServiceToken;
import com.torneno.rpa.utils.PathParser;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

/**
 * Makes engine work ready again from a JSON rerun token in the request body.
 */
public class RerunSmartServiceHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(RerunSmartServiceHandler.class);

    private final PathParser pathParser;
    private final Gson gson;
    private final WorkServiceFacade workServiceFacade;

    public RerunSmartServiceHandler(ContextFacade contextFacade, PathParser pathParser,
                                    WorkServiceFacade workServiceFacade) {
        super(contextFacade);
        this.pathParser = pathParser;
        this.workServiceFacade = workServiceFacade;
        gson = new Gson();
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request,
                                      HttpServletResponse response) throws IOException {
        // Try to transform the request body into a rerun smart service token
        try (Reader reader = new InputStreamReader(request.getInputStream())) {
            RerunSmartServiceToken rerunSmartServiceToken = gson.fromJson(reader,
                    RerunSmartServiceToken.class);
            // An empty body gives no token
            if (rerunSmartServiceToken == null) {
                response.sendError(HttpStatus.BAD_REQUEST.value());
                return;
            }
            // Before further processing, validate that the work we are trying to restart
            // is still within the restartable time frame
            if(System.currentTimeMillis() > rerunSmartServiceToken.getTtl()) {
                response.sendError(HttpStatus.BAD_REQUEST.value());
                LOG.info(String.format("The smart service that started execution %s has terminated and cannot be restarted",
                        rerunSmartServiceToken.getExecutionId() ));
                return;
            }
            int engineId = rerunSmartServiceToken.getEngineId();
            long workId = rerunSmartServiceToken.getWorkId();

            // Check for retry values, if not found, set to Integer.MAX_VALUE to bypass
            // checks in engine
            int numRetried = MoreObjects.firstNonNull(rerunSmartServiceToken.getNumRetried(), Integer.MAX_VALUE);

            // ImmutableMap.of rejects null values, so a token without an executionId fails here.
            Map<String, String> additionalContext = ImmutableMap.of(RpaConstants.EXECUTION_ID_KEY, rerunSmartServiceToken.getExecutionId(),
            RpaConstants.NODE_START_TIME_KEY, Long.toString(rerunSmartServiceToken.getStartTime()),
            RpaConstants.NUM_RETRIED_KEY, Integer.toString(numRetried));

            // If we have passed all the checks above, go ahead and send OK as the response
            // code, and send an error code back to the caller if any exceptions are thrown
            try {
                // Any failure from the engine call becomes a 400 carrying the exception message,
                // not a 500.
                workServiceFacade.readyWork(engineId, workId, additionalContext);
                response.setStatus(HttpStatus.OK.value());
            }
            catch(Exception e) {
                response.sendError(HttpStatus.BAD_REQUEST.value(), e.getMessage());
            }
        }
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Handles v1 paths with "rerunSmartService" at index 3.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.RERUN_SMART_SERVICE_PATH_PARAM,
                PathIndices.RERUN_SMART_SERVICE_REQUEST_TYPE_INDEX);
    }
}
