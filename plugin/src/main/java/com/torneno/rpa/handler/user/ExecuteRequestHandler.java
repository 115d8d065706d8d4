/*
 * Starts a process model from a JSON request body and writes the result back as JSON. When
 * Content-Type begins with the RPA value media type, the body is parsed by ExecuteRequestAdapter.
 * Otherwise JsonMapper parses it and getExecuteRequest checks for a string uuid and an object of
 * parameters. The object type is taken from the request path, and only process models are
 * executed, through ExecServiceFacade. Parse errors, validation errors and RpaServletException
 * failures are all reported as 400 Bad Request through ErrorReporter in the US locale.
 */
package com.torneno.rpa.handler.user;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.conversion.JsonMapper;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.facade.ExecServiceFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.model.ExecuteProcessResponse;
import com.torneno.rpa.model.ExecuteRequest;
import com.torneno.rpa.process.ExecuteRequestAdapter;
import com.torneno.rpa.utils.PathParser;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class ExecuteRequestHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(ExecuteRequestHandler.class);
    private static final String UUID_KEY = "uuid";
    private static final String PARAM_KEY = "parameters";
    /**
     * Because the match uses startsWith, a suffix such as a charset parameter after this type
     * still selects the adapter.
     */
    public static final String RPA_JSON_CONTENT_TYPE = "application/vnd.rpa.value+json";

    private ExecServiceFacade execService;
    private final JsonMapper jsonMapper;
    private final PathParser pathParser;
    private final ErrorReporter errorReporter;
    private final ExecuteRequestAdapter executeRequestAdapter;

    public ExecuteRequestHandler(ContextFacade contextFacade,
                                 ExecServiceFacade execService,
                                 JsonMapper jsonMapper,
                                 PathParser pathParser,
                                 ErrorReporter errorReporter, ExecuteRequestAdapter executeRequestAdapter) {
        super(contextFacade);
        this.execService = execService;
        this.jsonMapper = jsonMapper;
        this.pathParser = pathParser;
        this.errorReporter = errorReporter;
        this.executeRequestAdapter = executeRequestAdapter;
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        // The body is always decoded as UTF-8, whatever charset Content-Type names.
        Reader jsonReader = new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8);

        ExecuteRequest executeRequest;
        try {
            String contentType = request.getHeader("Content-Type");
            // A missing Content-Type falls through to the generic JSON parsing branch.
            if (contentType!= null &&  contentType.startsWith(RPA_JSON_CONTENT_TYPE)) {
                executeRequest = executeRequestAdapter.transformToExecuteRequest(jsonReader);
            } else {
                Value<?> json = jsonMapper.fromJson(jsonReader);
                executeRequest = getExecuteRequest(request, response, json);
            }


        } catch (RpaServletException e) {
            // Parse failures from either branch end the request with 400 before the path is
            // examined.
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, e);
            return;
        }

         // an error has already been reported because the json could not
         // be turned into a request, so simply return
        if (executeRequest == null) {
            return;
        }

        // getPathInfo is split on '/', so "/a/b" becomes ["", "a", "b"], and PathParser finds the
        // type id among those segments.
        Optional<Long> objectType = pathParser.objectTypeFromPath(request.getPathInfo().split("/"));
        if (!objectType.isPresent()) {
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response,
                            ErrorCode.RPA_INVALID_OBJECT_TYPE);
            return;
        }

        // Used only in the error log; it is set to "process model" before the execute call, so a
        // logged failure names the type.
        String executionType = "unknown";
        Long typeId = objectType.get();
        try {
            // Only process model type ids are executed; for any other type id this method writes
            // nothing.
            if (AppianTypeLong.PROCESS_MODEL.equals(typeId)) {
                executionType = "process model";
                ExecuteProcessResponse executeProcessResponse = execService.executeProcess(executeRequest);
                LOG.debug("Process instance: " + executeProcessResponse.getProcessId());
                // The response object is serialized whole by JsonMapper, including the process id
                // logged above.
                response.getWriter().write(jsonMapper.pojoToJson(executeProcessResponse));
            }
        } catch (RpaServletException e) {
            LOG.error("Failed to execute " + executionType + " with uuid: " + executeRequest.getUuid(), e);
            // The full payload is logged only at trace level, so the parameter values stay out of
            // error-level logs.
            LOG.trace("Request payload was: " + executeRequest);
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response, e);
        }
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Shares OBJECT_ACTION_REQUEST_TYPE_INDEX with ListParameterRequestHandler; the two
        // handlers are told apart by the path parameter at that index.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.RUN_ACTION_PATH_PARAM, PathIndices.OBJECT_ACTION_REQUEST_TYPE_INDEX);
    }

    /**
     * Builds an execute request from the json value input containing the values
     * necessary to execute a process model. Failure to retrieve the fields
     * will cause an error to be reported as either invalid json, missing uuid,
     * or missing parameters from the json. Null will be returned on failure.
     */
    private ExecuteRequest getExecuteRequest(HttpServletRequest request,
            HttpServletResponse response, Value<?> json) throws IOException {
        // A top-level JSON array or scalar is rejected here, before the Dictionary cast below.
        if (!Type.DICTIONARY.equals(json.getType())) {
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response,
                    ErrorCode.RPA_INVALID_JSON);
            return null;
        }

        Dictionary jsonDict = (Dictionary)json.getValue();
        // The uuid is checked before parameters, so a body that lacks both reports only the
        // missing uuid.
        if (jsonDict.getValue(UUID_KEY).isNull()) {
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response,
                    ErrorCode.RPA_UUID_NOT_FOUND_IN_JSON);
            return null;
        }

        if (jsonDict.getValue(PARAM_KEY).isNull()) {
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response,
                    ErrorCode.RPA_PARAM_NOT_FOUND_IN_JSON);
            return null;
        }

        // uuid must be a string and parameters an object. Other JSON types are rejected as invalid
        // JSON.
        if (!(jsonDict.getAtKey(UUID_KEY) instanceof String)
                || !(jsonDict.getAtKey(PARAM_KEY) instanceof Dictionary)) {
            errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST, request, response,
                    ErrorCode.RPA_INVALID_JSON);
            return null;
        }

        // The instanceof checks above guarantee that both casts succeed.
        return new ExecuteRequest(
                (String) jsonDict.getAtKey(UUID_KEY),
                (Dictionary) jsonDict.getAtKey(PARAM_KEY));
    }
}
