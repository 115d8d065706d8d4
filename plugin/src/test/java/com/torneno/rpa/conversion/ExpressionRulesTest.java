/*
 * Tests, without the Spring context, how RPA requests are turned into expression values: binding
 * JSON deserialized and serialized by type kind, evaluate requests split into domain bindings, and
 * results post-processed into JSON or into a locale-formatted string. One RpaRequestSerializer,
 * tied to a supplier of the designer user's service context, is shared by every test. Its user
 * settings give casts their locale and time zone. Failures are checked by their ErrorCode and the
 * arguments carried in RpaServletException.
 */
package com.torneno.rpa.conversion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonSerializer;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.SessionImpl;
import com.torneno.core.type.TypeCastException;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;
import com.torneno.rpa.conversion.variables.RpaBinding;
import com.torneno.rpa.conversion.variables.RpaBindingJsonMapperImpl;
import com.torneno.rpa.conversion.variables.RpaRequestSerializer;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.rpa.handler.user.evaluate.CastToStringProcessor;
import com.torneno.rpa.handler.user.evaluate.EvaluationResultPostProcessorFactoryImpl;
import com.torneno.rpa.handler.user.evaluate.ToJsonFormatPostProcessor;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class ExpressionRulesTest {
    /**
     * Qualified type name of a data type with number, amount and a nested customer.
     */
    static final String INVOICE = "{urn:com:torneno:types:rpa}Invoice";
    /**
     * Each call builds a fresh service context for the designer user and fills in its locale and
     * time-zone settings, which the timestamp cast depends on.
     */
    static final CurrentUserSupplier DESIGNER = () -> {
        ServiceContext context = ServiceContextFactory.getServiceContext("dana.designer");
        ServiceContextFactory.populateServiceContextI18nSettings(context);
        return context;
    };
    static final RpaRequestSerializer SERIALIZER = new RpaRequestSerializer(DESIGNER);

    /**
     * Single quotes are swapped for double quotes so JSON can be written inside Java strings
     * without escaping; only the converted value is returned.
     */
    static Value<?> binding(String json) {
        return SERIALIZER.deserializeBinding(json.replace('\'', '"')).getBindingsValue();
    }

    @Test
    void bindingSerializerBranches() throws Exception {
        // Without a uuid, a primitive value stays text even when it looks numeric, and the
        // lowercase bindingsType is accepted.
        assertEquals(Type.STRING.valueOf("5"), binding("{'bindingsType': 'primitive', 'bindingsValue': '5'}"));
        // The bindingsType is matched regardless of case, and the XML Schema int uuid turns "5"
        // into an integer.
        assertEquals(Type.INTEGER.valueOf(5), binding("{'bindingsType': 'PRIMITIVE', 'bindingsValue': '5', 'uuid': '{http://www.w3.org/2001/XMLSchema}int'}"));
        // With multiple set, a single scalar becomes a one-element array, and a bare JSON number
        // becomes an Integer.
        assertArrayEquals(new Integer[] {5}, (Object[]) binding("{'bindingsType': 'primitive', 'bindingsValue': 5, 'multiple': true}").getValue());
        // A string uuid casts every list element, so the number 1 becomes "1".
        assertArrayEquals(new String[] {"a", "1"}, (Object[]) binding("{'bindingsType': 'primitive', 'bindingsValue': ['a', 1], 'multiple': true,"
            + " 'uuid': '{http://www.w3.org/2001/XMLSchema}string'}").getValue());
        // cast in the user's time zone (Europe/Berlin)
        assertEquals(Type.TIMESTAMP.valueOf(Instant.parse("2020-01-03T09:00:00Z")), binding("{'bindingsType': 'primitive',"
            + " 'bindingsValue': '2020-01-03T10:00:00', 'uuid': '{http://www.w3.org/2001/XMLSchema}dateTime'}"));
        // A value that cannot be cast to the declared type throws TypeCastException rather than
        // coming back as null.
        assertThrows(TypeCastException.class, () -> binding("{'bindingsType': 'primitive', 'bindingsValue': 'x', 'uuid': '{http://www.w3.org/2001/XMLSchema}int'}"));

        // For cdt bindings the uuid names the data type and the value is an object whose fields
        // are cast to that type.
        RpaBinding cdt = SERIALIZER.deserializeBinding(("{'bindingsType': 'cdt', 'uuid': '" + INVOICE + "', 'bindingsValue': {'amount': 3, 'customer': {'name': 'Bo'}}}").replace('\'', '"'));
        assertEquals(INVOICE, cdt.getQName());
        assertEquals(Type.getType(INVOICE), cdt.getBindingsValue().getType());
        Dictionary invoice = (Dictionary) cdt.getBindingsValue().getValue();
        // The JSON number 3 is cast to the field's double type, giving 3.0.
        assertEquals(Type.DOUBLE.valueOf(3.0), invoice.get("amount"));
        // A field absent from the input exists in the dictionary with a null value.
        assertNull(invoice.getAtKey("number"));
        assertEquals("Bo", ((Dictionary) invoice.getAtKey("customer")).getAtKey("name"));
        // For an ict binding with multiple set, the value's type is the list form of the named
        // type, marked by the "?list" suffix.
        Value<?> ict = binding("{'bindingsType': 'ict', 'uuid': '{urn:com:torneno:types:rpa}Customer', 'multiple': true, 'bindingsValue': [{'name': 'A'}, {'name': 'B'}]}");
        assertEquals("{urn:com:torneno:types:rpa}Customer?list", ict.getType().getQNameAsString());
        // A plain string cannot be cast to a data type, so the cdt path throws as well.
        assertThrows(TypeCastException.class, () -> binding("{'bindingsType': 'cdt', 'uuid': '" + INVOICE + "', 'bindingsValue': 'text'}"));

        // The serializer's constructor cannot be reached from this package, so it is opened by
        // reflection with a mapper and the same user supplier.
        Constructor<?> constructor = Class.forName("com.torneno.rpa.conversion.variables.RpaBindingSerializer")
            .getDeclaredConstructor(RpaBindingJsonMapper.class, CurrentUserSupplier.class);
        constructor.setAccessible(true);
        @SuppressWarnings("unchecked")
        JsonSerializer<RpaBinding> serializer = (JsonSerializer<RpaBinding>) constructor.newInstance(new RpaBindingJsonMapperImpl(), DESIGNER);
        // Serialization writes every field of the type in its declared order, including the null
        // number, and the amount as 3.0.
        assertEquals("{\"bindingsType\":\"cdt\",\"uuid\":\"" + INVOICE + "\",\"bindingsValue\":{\"number\":null,\"amount\":3.0,\"customer\":{\"name\":\"Bo\"}}}",
            serializer.serialize(cdt, RpaBinding.class, null).toString());
    }

    static RpaEvaluateRequestConverter.ExpressionWithBindings convert(String json) throws RpaServletException {
        // Runs the full path: the JSON is deserialized into an evaluate request and then converted
        // into an expression with its bindings.
        return new RpaEvaluateRequestConverter().convertRequestToExpression(SERIALIZER.deserializeEvaluateRequest(json.replace('\'', '"')));
    }

    /**
     * Checks both the code and the exact argument array, since the arguments become part of the
     * user-facing message.
     */
    static void assertCode(ErrorCode code, Object[] arguments, RpaServletException e) {
        assertEquals(code, e.getErrorCode());
        assertArrayEquals(arguments, e.getErrorCodeArguments());
    }

    @Test
    void evaluateRequestConverterDomainRules() throws Exception {
        String one = "{'bindingsType': 'primitive', 'bindingsValue': 1}";
        // rpaBindings go into the pv domain, while bindings are keyed by domain name, here ri.
        AppianBindings bindings = convert("{'expression': 'pv!a', 'rpaBindings': {'a': " + one + "}, 'bindings': {'ri': {'b': " + one + "}}}").getAppianBindings();
        assertEquals(Type.INTEGER.valueOf(1), bindings.get(new Id(Domain.PV, "a")));
        assertEquals(Type.INTEGER.valueOf(1), bindings.get(new Id(Domain.RI, "b")));
        // pv entries given inside bindings are also accepted when no rpaBindings are present.
        assertEquals(1, convert("{'expression': 'pv!a', 'bindings': {'pv': {'a': " + one + "}}}").getAppianBindings().size());
        // Supplying rpaBindings and pv inside bindings in the same request is rejected with
        // RPA_DOMAIN_PV.
        assertCode(ErrorCode.RPA_DOMAIN_PV, new Object[0], assertThrows(RpaServletException.class,
            () -> convert("{'expression': '1', 'rpaBindings': {'a': " + one + "}, 'bindings': {'pv': {'b': " + one + "}}}")));
        // The unknown domain is reported even though the expression "1 +" is incomplete, so
        // domains are checked before the expression is parsed.
        assertCode(ErrorCode.RPA_DOMAIN_NOT_VALID, new Object[] {"mine"}, assertThrows(RpaServletException.class,
            () -> convert("{'expression': '1 +', 'bindings': {'mine': {'b': " + one + "}}}")));
        // A syntax error carries the expression text as its one argument.
        assertCode(ErrorCode.RPA_EVALUATION_EXPRESSION_SYNTAX_INVALID, new Object[] {"{a: 1"}, assertThrows(RpaServletException.class,
            () -> convert("{'expression': '{a: 1'}")));
    }

    @Test
    void postProcessorFromPath() throws Exception {
        EvaluationResultPostProcessorFactoryImpl factory = new EvaluationResultPostProcessorFactoryImpl(new RpaBindingJsonMapperImpl());
        // Splitting the path yields a leading empty element; with nothing after "evaluate" the
        // JSON post-processor is chosen.
        assertInstanceOf(ToJsonFormatPostProcessor.class, factory.getPostProcessorFromPath("/api/v1/evaluate".split("/")));
        // The "Conditional" suffix selects the cast-to-string processor.
        assertInstanceOf(CastToStringProcessor.class, factory.getPostProcessorFromPath("/api/v1/evaluate/Conditional".split("/")));
        // An unknown suffix is rejected, and the argument is the lowercased suffix "other".
        assertCode(ErrorCode.RPA_EVALUATION_INVALID_ENDPOINT, new Object[] {"other"}, assertThrows(RpaServletException.class,
            () -> factory.getPostProcessorFromPath("/api/v1/evaluate/OTHER".split("/"))));
    }

    @Test
    void castToStringByLocaleAndItsFailures() throws Exception {
        // The string cast wraps the JSON processor it falls back on for output.
        CastToStringProcessor processor = new CastToStringProcessor(new ToJsonFormatPostProcessor(new RpaBindingJsonMapperImpl()));
        SessionImpl german = new SessionImpl(Locale.GERMANY, TimeZone.getTimeZone("Europe/Berlin"));
        // With a German session the list is joined by "; ", the decimal uses a comma (2,5) and the
        // date is written day.month.year; the result is still wrapped as a typed string.
        assertEquals("{\"#t\":\"{http://www.w3.org/2001/XMLSchema}string\",\"#v\":\"2,5; 03.01.2020\"}",
            processor.postProcess(SERIALIZER.deserializeBinding("{\"bindingsType\": \"primitive\", \"bindingsValue\": "
                + "[2.5, {\"#t\": \"{http://www.w3.org/2001/XMLSchema}date\", \"#v\": \"2020-01-03\"}]}").getBindingsValue(), german));
        RpaServletException e = assertThrows(RpaServletException.class,
            () -> processor.postProcess(binding("{'bindingsType': 'primitive', 'bindingsValue': {'a': 1}}"), german));
        // A dictionary has no text form, so the failure carries the cast message as its single
        // argument.
        assertCode(ErrorCode.RPA_EVALUATION_CONDITIONAL_MUST_CAST_TO_STRING, new Object[] {"Could not cast from Dictionary to Text: [a:1]"}, e);
    }
}
