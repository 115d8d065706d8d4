/*
 * Answers a request for a datatype's definition, naming the datatype by the "id" query parameter.
 * It resolves the name through Type.getType and serializes record types to JSON through
 * RpaPortableDatatypeSerializer before writing them. A missing id or an unknown type yields a 400
 * error, and a type that exists but is not a record type yields an empty 200. supports() routes
 * requests by their path.
 */
package com.torneno.rpa.handler.user;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.type.PortableDatatype;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.conversion.variables.RpaPortableDatatypeSerializer;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.utils.PathParser;
import com.torneno.rpa.utils.RpaResultWriter;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class DatatypesDefinitionRequestHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(DatatypesDefinitionRequestHandler.class);

    /**
     * Query parameter holding the identifier handed to Type.getType; a lookup failure is reported
     * as "no type matching the requested QName".
     */
    private static final String TYPE_IDENTIFIER_PARAM = "id";

    private final PathParser pathParser;
    private final ErrorReporter errorReporter;
    private final RpaPortableDatatypeSerializer portableDataTypeConverter;
    private final RpaResultWriter resultWriter;

    public DatatypesDefinitionRequestHandler(final ContextFacade contextFacade, final PathParser pathParser,
                                             final ErrorReporter errorReporter, final RpaPortableDatatypeSerializer rpaPortableDatatypeSerializer,
                                             final RpaResultWriter resultWriter) {
        super(contextFacade);
        this.pathParser = pathParser;
        this.errorReporter = errorReporter;
        this.portableDataTypeConverter = rpaPortableDatatypeSerializer;
        this.resultWriter = resultWriter;
    }

    @Override
    public void handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        String requestedCDT = request.getParameter(TYPE_IDENTIFIER_PARAM);
        // Both a missing parameter and an empty value end here, with a 400 response and nothing
        // further evaluated.
        if (Strings.isNullOrEmpty(requestedCDT)) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DATATYPE_IDENTIFIER_NOT_FOUND);
            LOG.error("Failed to get type definition because no id query parameter is provided");
            return;
        }
        Type<?> requestedDataType;
        try {
            // An unknown identifier throws InvalidTypeException, which is turned into a 400 that
            // echoes the identifier back to the caller.
            requestedDataType = Type.getType(requestedCDT);
        } catch (InvalidTypeException e) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_DATATYPE_NOT_FOUND, requestedCDT);
            LOG.error("Failed to get type definition because no type matching the requested QName exists");
            return;
        }
        // Types that exist but are not record types are answered with status 200 and no body, so
        // callers cannot tell them apart by status code.
        if (!requestedDataType.isRecordType()) {
            response.setStatus(HttpStatus.OK.value());
            return;
        }
        // Only record types get this far; their portable datatype is serialized to JSON and handed
        // to the result writer.
        PortableDatatype portableDatatype = requestedDataType.getDatatype();
        String serializedRepresentation = portableDataTypeConverter.toJson(portableDatatype);
        resultWriter.writeResultJson(serializedRepresentation, response);
    }

    @Override
    public boolean supports(final HttpServletRequest request) {
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.DATATYPES_DEFINITION_PATH_PARAM,
                PathIndices.DATATYPE_ACTION_REQUEST_TYPE_INDEX);
    }
}
