/*
 * Tests of the plug-in's request routing and value conversion. PathParser reads the object type
 * and other segments from a request path, and RequestDispatcher picks a handler for each request.
 * RpaDateParser reads date strings, ExecuteRequestAdapter turns a JSON body into an execute
 * request, and RerunSmartServiceToken works out its lifetime. Requests are mock GETs from the
 * support class's rpaRequest, and the dispatcher and adapter come from the plug-in's Spring
 * context.
 */
package com.torneno.rpa.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.fromjson.datetime.AbstractDateTimeParser;
import com.torneno.fromjson.datetime.DateTimeHolder;
import com.torneno.rpa.PluginTestSupport;
import com.torneno.rpa.conversion.RpaDateParser;
import com.torneno.rpa.dispatcher.RequestDispatcher;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.handler.RequestHandler;
import com.torneno.rpa.handler.root.RerunSmartServiceHandler;
import com.torneno.rpa.handler.user.DocumentUploadRequestHandler;
import com.torneno.rpa.handler.user.ExecuteRequestHandler;
import com.torneno.rpa.handler.user.ListObjectRequestHandler;
import com.torneno.rpa.handler.user.ListParameterRequestHandler;
import com.torneno.rpa.model.ExecuteRequest;
import com.torneno.rpa.process.ExecuteRequestAdapter;
import com.torneno.rpa.process.RerunSmartServiceToken;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.AppianTypeLong;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ProcessRulesTest extends PluginTestSupport {
    private final PathParser parser = new PathParser();

    /**
     * A mock GET request with this path info.
     */
    private static MockHttpServletRequest at(String pathInfo) {
        return rpaRequest("GET", pathInfo);
    }

    @Test
    void pathParserReadsTheObjectTypeAtIndex3AndChecksApiV1() {
        // The split has a leading empty string (for example "", api, v1, processModel, list), so
        // index 3 is the type; matching ignores case, and docfolder, datatypes and rule map to
        // their own types.
        assertEquals(Optional.of(AppianTypeLong.PROCESS_MODEL), parser.objectTypeFromPath("/api/v1/processModel/list".split("/")));
        assertEquals(Optional.of(AppianTypeLong.CONTENT_FREEFORM_RULE), parser.objectTypeFromPath("/api/v1/RULE/params".split("/")));
        assertEquals(Optional.of(AppianTypeLong.FOLDER), parser.objectTypeFromPath("/api/v1/docfolder/list".split("/")));
        assertEquals(Optional.of(AppianTypeLong.DATATYPE), parser.objectTypeFromPath("/api/v1/datatypes/list".split("/")));
        assertEquals(Optional.empty(), parser.objectTypeFromPath("/api/v1/widget/list".split("/")));
        // A path that ends at the type gives empty, even though index 3 is present.
        assertEquals(Optional.empty(), parser.objectTypeFromPath("/api/v1/processmodel".split("/")));

        // The segment compare ignores case, so LIST matches list.
        assertTrue(parser.requestV1ContainsPathAtIndex(at("/api/v1/processmodel/LIST"), "list", 4));
        assertFalse(parser.requestV1ContainsPathAtIndex(at("/api/v2/processmodel/list"), "list", 4));
        // With a trailing slash there is no segment at index 4, so the check fails.
        assertFalse(parser.requestV1ContainsPathAtIndex(at("/api/v1/processmodel/"), "list", 4));
        MockHttpServletRequest noPath = at("/x");
        noPath.setPathInfo(null);
        // A request with no path info gives false here and null below.
        assertFalse(parser.requestV1ContainsPathAtIndex(noPath, "list", 4));
        assertNull(parser.getPathAtIndex(noPath, 1));
        // getPathAtIndex does not require api/v1, so index 2 of /other/v9/x is v9.
        assertEquals("v9", parser.getPathAtIndex(at("/other/v9/x"), 2));
    }

    /**
     * A handler whose supports answer is fixed; handling does nothing because only dispatching is
     * tested.
     */
    private static RequestHandler handler(boolean supports) {
        return new RequestHandler() {
            @Override
            public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
            }

            @Override
            public boolean supports(HttpServletRequest request) {
                return supports;
            }
        };
    }

    @Test
    void requestDispatcherTakesTheFirstHandlerThatSupportsTheRequest() throws Exception {
        RequestHandler no = handler(false);
        RequestHandler first = handler(true);
        RequestHandler second = handler(true);
        // Order decides: first is returned even though second also supports the request.
        assertSame(first, new RequestDispatcher(Arrays.asList(no, first, second)).dispatch(at("/api/v1/x")));
        RpaServletException none = assertThrows(RpaServletException.class,
            () -> new RequestDispatcher(Collections.singletonList(no)).dispatch(at("/api/v1/x")));
        assertEquals(ErrorCode.RPA_REQUEST_NOT_SUPPORTED, none.getErrorCode());

        // The plug-in's own dispatcher, with its real handler list; uploadDoc and
        // rerunSmartService have no type segment but still find a handler.
        RequestDispatcher plugin = context().getBean(RequestDispatcher.class);
        assertTrue(plugin.dispatch(at("/api/v1/processmodel/list")) instanceof ListObjectRequestHandler);
        assertTrue(plugin.dispatch(at("/api/v1/rule/params")) instanceof ListParameterRequestHandler);
        assertTrue(plugin.dispatch(at("/api/v1/processmodel/run")) instanceof ExecuteRequestHandler);
        assertTrue(plugin.dispatch(at("/api/v1/uploadDoc")) instanceof DocumentUploadRequestHandler);
        assertTrue(plugin.dispatch(at("/api/v1/rerunSmartService")) instanceof RerunSmartServiceHandler);
    }

    @Test
    void rpaDateParserReadsTheDefaultFormWithItsZone() throws Exception {
        // Date.toString form: CST in January is UTC-6, so midnight on the 3rd is
        // 2020-01-03T06:00Z.
        DateTimeHolder parsed = new RpaDateParser().parse("Fri Jan 03 00:00:00 CST 2020");
        assertEquals(LocalDate.of(2020, 1, 3), parsed.getDate());
        assertEquals("2020-01-03T06:00:00Z", parsed.getDateTime().toInstant().toString());
        // An ISO date is not in this form and gives null.
        assertNull(new RpaDateParser().parse("2020-01-03"));

        // English names still parse when the parser's class is first loaded under a German default locale.
        String name = RpaDateParser.class.getName();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The loader defines only RpaDateParser itself and passes every other class to the
        // original loader. Its static setup therefore runs again under the German default, and the
        // cast to AbstractDateTimeParser works because that class is shared.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {RpaDateParser.class.getProtectionDomain().getCodeSource().getLocation()},
            RpaDateParser.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                return className.equals(name) ? findClass(className) : super.loadClass(className, resolve);
            }
        }) {
            AbstractDateTimeParser parser = (AbstractDateTimeParser) fresh.loadClass(name).getConstructor().newInstance();
            assertEquals(LocalDate.of(2020, 1, 3), parser.parse("Fri Jan 03 00:00:00 CST 2020").getDate());
        } finally {
            // The default locale is restored so later tests are unaffected.
            Locale.setDefault(locale);
        }
    }

    @Test
    void executeRequestAdapterEvaluatesTheBindingExpressionsAsOneDictionary() throws Exception {
        ExecuteRequestAdapter adapter = context().getBean(ExecuteRequestAdapter.class);
        // Trace: n is bound to 2, so pv!n * 3 gives 6 and "x" & pv!n gives x2; the expected text
        // lists a before b, although b comes first in the input.
        ExecuteRequest request = adapter.transformToExecuteRequest(new StringReader("{'uuid': 'u', 'rpaBindings': {'n': {'bindingsType': 'primitive', "
            + "'bindingsValue': 2}}, 'processBindingExpressions': {'b': {'expression': 'pv!n * 3'}, 'a': {'expression': '\\\"x\\\" & pv!n'}}}"));
        assertEquals("u {a=Text:x2, b=Number (Integer):6}", request.getUuid() + " " + request.getParameters());
        request = adapter.transformToExecuteRequest(new StringReader("{'uuid': 'u', 'rpaBindings': {}, 'processBindingExpressions': {}}"));
        // String.valueOf would print null for a missing map, so this checks that empty inputs give
        // an empty map.
        assertEquals("{}", String.valueOf(request.getParameters()));
    }

    @Test
    void rerunTokenLivesTheHoursThatCustomPropertiesSet() {
        RerunSmartServiceToken token = new RerunSmartServiceToken(1, 2L, "exec");
        // The three-argument constructor sets the lifetime to 48 hours from the start time and the
        // retry count to 0.
        assertEquals(TimeUnit.HOURS.toMillis(48), token.getTtl() - token.getStartTime());
        assertEquals(Integer.valueOf(0), token.getNumRetried());
        // The five-argument constructor keeps the given ttl of 7 as it is.
        assertEquals(7L, new RerunSmartServiceToken(1, 2L, "exec", 7L, 3).getTtl());
    }
}
