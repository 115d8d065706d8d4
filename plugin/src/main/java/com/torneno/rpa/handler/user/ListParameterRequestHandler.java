/*
 * Lists the input parameters of a process model or freeform rule, identified by a uuid query
 * parameter and an object type taken from the path. handleRequestInternal validates both,
 * getParameters dispatches on the type id, and the per-type methods fetch the object through
 * ServiceFacade. Each parameter is mapped to a Parameter with its name, localized type name, list
 * flag and required flag. The locale comes from CurrentUserSupplier, lookup failures become
 * RpaServletException reported as 400 in the current locale, and the resulting
 * ListParameterResponse is written with Gson.
 */
package com.torneno.rpa.handler.user;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.facade.ServiceFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.model.ListParameterResponse;
import com.torneno.rpa.model.Parameter;
import com.torneno.rpa.model.adapted.SimpleDatatype;
import com.torneno.rpa.model.adapted.SimpleFreeformRule;
import com.torneno.rpa.model.adapted.SimpleProcessModel;
import com.torneno.rpa.model.adapted.SimpleProcessVariable;
import com.torneno.rpa.utils.PathParser;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.type.AppianTypeLong;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class ListParameterRequestHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(ListParameterRequestHandler.class);
    private static final String UUID_PARAM = "uuid";
    /**
     * Gson instances can be shared across threads, so one static serializer serves every request.
     */
    private static final Gson JSON_SERIALIZER = new Gson();

    private final PathParser pathParser;
    private final ServiceFacade serviceFacade;
    private final CurrentUserSupplier currentUserSupplier;
    private final ErrorReporter errorReporter;

    public ListParameterRequestHandler(ContextFacade contextFacade,
                                       PathParser pathParser,
                                       ServiceFacade serviceFacade,
                                       CurrentUserSupplier currentUserSupplier,
                                       ErrorReporter errorReporter) {
        super(contextFacade);
        this.pathParser = pathParser;
        this.serviceFacade = serviceFacade;
        this.currentUserSupplier = currentUserSupplier;
        this.errorReporter =  errorReporter;
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request,
                                      HttpServletResponse response) throws IOException {
        ListParameterResponse listResponse;
        String objectUuid = request.getParameter(UUID_PARAM);
        // Only an absent parameter is rejected; "?uuid=" yields an empty string, which goes on to
        // the lookup.
        if (objectUuid == null) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response,
                    ErrorCode.RPA_UUID_NOT_FOUND);
            return;
        }

        // The path info is split the same way as in ExecuteRequestHandler, so "/a/b" gives ["",
        // "a", "b"] for PathParser to read.
        Optional<Long> objectType = pathParser.objectTypeFromPath(request.getPathInfo().split("/"));
        if (!objectType.isPresent()) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_INVALID_OBJECT_TYPE);
            return;
        }

        try {
            // Every error raised during the lookup reaches the client as 400 with a localized
            // message.
            listResponse = getParameters(objectUuid, objectType.get());
        } catch (RpaServletException e) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, e);
            return;
        }

        // Written only after a successful lookup; each error path above has already returned.
        response.getWriter().write(JSON_SERIALIZER.toJson(listResponse));
    }

    private ListParameterResponse getParameters(String objectUuid, Long typeId) throws RpaServletException {
        // The locale is read once and reused for the model name and for every parameter's type
        // name.
        Locale locale = currentUserSupplier.get().getLocale();

        ListParameterResponse listResponse;
        // A type id that PathParser accepted but that is neither a process model nor a freeform
        // rule ends in RPA_INVALID_OBJECT_TYPE.
        if (AppianTypeLong.PROCESS_MODEL.equals(typeId)) {
            listResponse = getParametersForProcess(objectUuid, locale);
        } else if (AppianTypeLong.CONTENT_FREEFORM_RULE.equals(typeId)) {
            listResponse = getParametersForRule(objectUuid, locale);
        } else {
            throw new RpaServletException(ErrorCode.RPA_INVALID_OBJECT_TYPE, new Object[0]);
        }

        return listResponse;
    }

    /**
     * Maps lookup failures to distinct codes: an invalid model or a null result becomes
     * PROCESS_NOT_FOUND, and a privilege failure becomes NO_PRIVILEGE. Both carry the uuid as the
     * message argument, and only the not-found cases are logged.
     */
    private ListParameterResponse getParametersForProcess(String objectUuid, Locale locale) throws RpaServletException {
        SimpleProcessModel processModel;
        try {
            processModel = serviceFacade.getProcessModelByUuid(objectUuid);
        } catch (InvalidProcessModelException e) {
            LOG.error("RPA servlet list parameter failed to retrieve process model by uuid: " + objectUuid, e);
            throw new RpaServletException(ErrorCode.RPA_LIST_PARAM_PROCESS_NOT_FOUND, new Object[]{objectUuid});
        } catch(PrivilegeException e) {
            throw new RpaServletException(ErrorCode.RPA_NO_PRIVILEGE_LIST_PARAMS_PM, new Object[]{objectUuid});
        }

        // A null result is reported with the same code as an invalid model.
        if (processModel == null) {
            LOG.error("RPA servlet list parameter failed to retrieve process model by uuid: " + objectUuid +
                    ". The process model is null.");
            throw new RpaServletException(ErrorCode.RPA_LIST_PARAM_PROCESS_NOT_FOUND, new Object[]{objectUuid});
        }

        // Only variables flagged as parameters are kept, in the model's variable order, together
        // with their own required flag.
        List<Parameter> parameters = processModel.getVariables().stream()
                .filter(SimpleProcessVariable::isParameter)
                .map(pv -> getParameter(pv.getInstanceType(), pv.getFriendlyName(), pv.isRequired(), locale))
                .collect(Collectors.toList());

        String name = getProcessModelName(processModel, locale);

        return new ListParameterResponse(parameters, name);
    }

    private String getProcessModelName(SimpleProcessModel processModel, Locale locale) {
        LocaleString localeString = processModel.getName();
        // Falls back to the first available translation when the name has none for the user's
        // locale.
        return localeString.retrieveValueForLocaleOrFirstAvailable(locale);
    }

    /**
     * Rule parameters are always reported as not required, because false is passed for each one.
     */
    private ListParameterResponse getParametersForRule(String objectUuid, Locale locale) throws RpaServletException {
        SimpleFreeformRule content;
        try {
            content = serviceFacade.getRuleByUuid(objectUuid);
        } catch(AppianException | RuntimeException e) {
            // Any exception thrown by getRuleByUuid is reported to the caller
            // as a RuleNotFound error.
            LOG.error("Failed to retrieve rule by uuid: ", e);
            // The uuid becomes the message argument; the original exception is only logged.
            throw new RpaServletException(ErrorCode.RPA_LIST_PARAM_RULE_NOT_FOUND, new Object[]{objectUuid});
        }

        // Parameters keep the order returned by getParams.
        List<Parameter> ruleParameters = content.getParams().stream()
                .map(p -> getParameter(p.getInstanceType(), p.getName(), false, locale))
                .collect(Collectors.toList());

        return new ListParameterResponse(ruleParameters, content.getName());
    }

    /**
     * Called once per parameter, so listing n parameters makes n getTypeById lookups, each
     * localized to the same locale.
     */
    private Parameter getParameter(Long instanceType, String name, boolean isRequired, Locale locale) {
        SimpleDatatype type = serviceFacade.getTypeById(instanceType);

        return Parameter.builder()
                .name(name)
                .type(type.getLocalizedName(locale))
                .list(type.isListType())
                .required(isRequired)
                    .build();
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Matches the list-parameters path parameter at the index that ExecuteRequestHandler
        // checks for its run action.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.LIST_PARAMETERS_ACTION_PATH_PARAM,
                PathIndices.OBJECT_ACTION_REQUEST_TYPE_INDEX);
    }
}
