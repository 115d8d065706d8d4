/*
 * Lists objects of one type whose name matches a search phrase, one page at a time, as a JSON
 * array of name and uuid pairs. handleRequestInternal needs the name query parameter and an object
 * type taken from the path. It turns these into search criteria through CriteriaGenerator. It then
 * runs an object selection in the current user's service context, with paging from the startIndex
 * and batchSize parameters. Each result dictionary is reduced to its name and uuid strings before
 * serialization. A missing phrase, an unknown type or a criteria error each stops the request with
 * a 400 through the error reporter.
 */
package com.torneno.rpa.handler.user;

import com.torneno.common.query.Criteria;
import com.torneno.core.data.DefaultSession;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectSelectionSelectorImpl;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContext;
import com.torneno.object.selector.SelectType;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.utils.PathParser;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class ListObjectRequestHandler extends AbstractRequestHandler {
    private static final String NAME_PARAM = "name";
    private static final String START_INDEX_PARAM = "startIndex";
    private static final String BATCH_SIZE_PARAM = "batchSize";
    /**
     * Expression names of the two properties requested from the selection. PROP_NAME lower-cased
     * also serves as the sort field.
     */
    private static final String PROP_NAME = "NAME";
    private static final String PROP_UUID = "UUID";
    /**
     * Keys under which the returned dictionaries hold the requested properties. They are also the
     * keys of each JSON output object.
     */
    private static final String RESULT_NAME_KEY = "name";
    private static final String RESULT_UUID_KEY = "uuid";

    /**
     * Paging defaults used when a parameter is absent or not an integer: the page starts at index
     * 1 and holds 50 results.
     */
    private static final int DEFAULT_START_INDEX = 1;
    private static final int DEFAULT_BATCH_SIZE = 50;

    /**
     * Every page is sorted on the field name, with the SortInfo flag set to true.
     */
    private static final ImmutableList<SortInfo> SORT = ImmutableList.of(new SortInfo(PROP_NAME.toLowerCase(), true));
    /**
     * Limits each result dictionary to the NAME and UUID properties, which the loop below reads
     * back as name and uuid.
     */
    private ObjectPropertyName[] PROPERTIES = new ObjectPropertyName[]{
        ObjectPropertyName.getPropertyNameByExpressionName(PROP_NAME),
        ObjectPropertyName.getPropertyNameByExpressionName(PROP_UUID)
    };

    private static final Gson JSON_SERIALIZER = new Gson();

    private CriteriaGenerator criteriaGenerator;
    private final ErrorReporter errorReporter;
    private final CurrentUserSupplier currentUserSupplier;

    private PathParser pathParser;

    public ListObjectRequestHandler(ContextFacade contextFacade, PathParser pathParser,
                                    CriteriaGenerator criteriaGenerator, CurrentUserSupplier currentUserSupplier,
                                    ErrorReporter errorReporter) {
        super(contextFacade);
        this.pathParser = pathParser;
        this.criteriaGenerator = criteriaGenerator;
        this.errorReporter = errorReporter;
        this.currentUserSupplier = currentUserSupplier;
    }

    /**
     * Builds the page request from the query string. For example, ?startIndex=51&batchSize=25
     * gives PagingInfo(51, 25, SORT), and no parameters give (1, 50, SORT).
     */
    private PagingInfo getPagingInfo(HttpServletRequest request) {
        int startIndex = tryParseQueryParam(request, START_INDEX_PARAM, DEFAULT_START_INDEX);
        int batchSize = tryParseQueryParam(request, BATCH_SIZE_PARAM, DEFAULT_BATCH_SIZE);
        return new PagingInfo(startIndex, batchSize, SORT);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text like abc. Both an
     * absent and a malformed parameter therefore fall back to the default. Negative or zero
     * numbers are passed through unchanged.
     */
    private int tryParseQueryParam(HttpServletRequest request, String paramName, int defaultValue) {
        try {
            return Integer.parseInt(request.getParameter(paramName));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Only an absent parameter is rejected here. An empty phrase is passed on to criteria
        // generation.
        String searchPhrase = request.getParameter(NAME_PARAM);
        if (searchPhrase == null) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_SEARCH_PHRASE_NOT_FOUND);
            return;
        }

        // Splitting a path info that starts with / gives an empty first element, so the indices
        // the parser uses count from that empty element.
        Optional<Long> objectType = this.pathParser.objectTypeFromPath(request.getPathInfo().split("/"));
        if (!objectType.isPresent()) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, ErrorCode.RPA_INVALID_OBJECT_TYPE);
            return;
        }

        Criteria criteria;
        try {
            // Criteria generation can reject the phrase or type. Its RpaServletException is
            // reported as a 400 and carries its own error code.
            criteria = this.criteriaGenerator.generateSearchCriteria(searchPhrase, objectType.get());
        } catch (RpaServletException e) {
            errorReporter.reportErrorCurrentLocale(HttpStatus.BAD_REQUEST, request, response, e);
            return;
        }

        // Restricts the selection to the single type taken from the path.
        SelectType[] select = new SelectType[]{new SelectType(objectType.get())};
        // The script context for the selection is built from the current user's service context.
        ServiceContext currentContext = this.currentUserSupplier.get();
        AppianScriptContext scriptContext = AppianScriptContextBuilder
                .init()
                .serviceContext(currentContext)
                .build();
        AppianObjectSelection selection = new AppianObjectSelectionSelectorImpl(criteria,
                new SelectContext(scriptContext),
                select);

        // Runs the query for the requested page, fetching only the two properties in PROPERTIES.
        ResultPage resultPage = selection.getDictionaries(getPagingInfo(request), PROPERTIES);


        List<Map<String, String>> resultList = Lists.newArrayList();
        // The page results are cast directly to Dictionary[].
        Dictionary[] resultDictionary = (Dictionary[])resultPage.getResults();
        Session defaultSession = DefaultSession.getDefaultSession();
        for (Dictionary dictionary: resultDictionary) {
            Map<String, String> resultMap = Maps.newHashMap();
            // Each property's runtime value is converted to a Java String by a STRING cast under
            // the default session.
            resultMap.put(RESULT_NAME_KEY, Type.STRING.castStorage(dictionary.get(RESULT_NAME_KEY).getRuntimeValue(), defaultSession));
            resultMap.put(RESULT_UUID_KEY, Type.STRING.castStorage(dictionary.get(RESULT_UUID_KEY).getRuntimeValue(), defaultSession));
            resultList.add(resultMap);
        }
        // The output looks like [{"name":"Invoice","uuid":"…"}]. An empty page is written as [].
        response.getWriter().write(JSON_SERIALIZER.toJson(resultList));
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Matches only version-1 paths whose segment at the object-action index is the list
        // action.
        return this.pathParser.requestV1ContainsPathAtIndex(request, PathParameters.LIST_ACTION_PATH_PARAM, PathIndices.OBJECT_ACTION_REQUEST_TYPE_INDEX);
    }
}
