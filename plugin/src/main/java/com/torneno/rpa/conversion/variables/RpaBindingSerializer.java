/*
 * Gson adapter that turns a binding JSON object into an RpaBinding and back. Reading checks the
 * object shape and the bindingsType key, then reads bindingsValue and an optional multiple flag.
 * It then decodes the value through the mapper and casts it to the type named by uuid, using a
 * session built from the current user's locale and time zone. Writing emits the kind in lowercase,
 * the uuid and the value as nested JSON, but no multiple key.
 */
package com.torneno.rpa.conversion.variables;

import com.torneno.core.expr.portable.JsonContext;
import com.torneno.core.expr.portable.JsonContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.common.SessionImpl;
import com.torneno.rpa.conversion.bindings.BindingsConstants;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.errors.RpaServletRuntimeException;
import com.torneno.rpa.facade.CurrentUserSupplier;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

class RpaBindingSerializer implements JsonDeserializer<RpaBinding>, JsonSerializer<RpaBinding> {

  /**
   * Non-reversible context, used only when writing a value back out.
   */
  private final static JsonContext JSON_CONTEXT = new JsonContext(
      new JsonContextBuilder().setReversible(false));

  /**
   * Parses the value's JSON text back into a tree so it can be nested inside the binding object.
   */
  private static final JsonParser JSON_PARSER = new JsonParser();
  public static final String MULTIPLE_KEY = "multiple";

  private final RpaBindingJsonMapper rpaBindingJsonMapper;
  private final CurrentUserSupplier currentUserSupplier;

  RpaBindingSerializer(RpaBindingJsonMapper rpaBindingJsonMapper, CurrentUserSupplier currentUserSupplier) {
    this.rpaBindingJsonMapper = rpaBindingJsonMapper;
    this.currentUserSupplier = currentUserSupplier;
  }

  @Override
  public RpaBinding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
    // Errors are thrown as unchecked exceptions carrying an error code so they pass through Gson's
    // deserialize contract.
    if (!json.isJsonObject()) {
      throw new RpaServletRuntimeException(
              ErrorCode.RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_DICTIONARY);
    }
    JsonObject jsonObject = json.getAsJsonObject();

    JsonElement bindingsTypeAsObject = jsonObject.get(BindingsConstants.BINDINGS_TYPE);
    if (bindingsTypeAsObject == null) {
      throw new RpaServletRuntimeException(
              ErrorCode.RPA_EVALUATION_WORKFLOW_BINDINGS_MISSING_KEY);
    }
    String bindingsTypeAsString = bindingsTypeAsObject.getAsString();

    BindingsType bindingsType = getBindingsType(bindingsTypeAsString);

    try {
      JsonElement bindingsValueAsElement = jsonObject.get(BindingsConstants.BINDINGS_VALUE);
      if (bindingsValueAsElement == null) {
        throw new RpaServletRuntimeException(
                ErrorCode.RPA_EVALUATION_WORKFLOW_BINDINGS_MISSING_KEY);
      }
      // Missing key or JSON null means false; otherwise the element is read as a boolean, so
      // "multiple": true selects list types.
      boolean multiple = Optional.ofNullable(jsonObject.get(MULTIPLE_KEY)).filter(m -> !m.isJsonNull()).map(JsonElement::getAsBoolean).orElse(false);
      switch (bindingsType) {
        case CDT:
        case ICT: {
          return createDatatypeBinding(jsonObject, bindingsType, bindingsValueAsElement, multiple);
        }
        case PRIMITIVE: {
          return createPrimitiveBinding(jsonObject, bindingsType, bindingsValueAsElement, multiple);
        }
        default: {
          // Reached only if BindingsType gains a constant that has no case here.
          throw new RuntimeException("Unexpected type: " + bindingsType);
        }
      }
    } catch (RpaServletException e) {
      // createDatatypeBinding throws a checked exception, which deserialize cannot declare; it is
      // rethrown unchecked with the same code and arguments.
      throw new RpaServletRuntimeException(e.getErrorCode(), e.getErrorCodeArguments());
    }
  }

  private RpaBinding createPrimitiveBinding(JsonObject jsonObject, BindingsType bindingsType, JsonElement bindingsValueAsElement, boolean multiple) {
    com.torneno.core.expr.portable.Type<?> type = getTypeFromBinding(jsonObject, multiple);
    // toString re-serializes the element to JSON text, which is the form the mapper accepts.
    String bindingsValueAsString = bindingsValueAsElement.toString();
    Value<?> value = rpaBindingJsonMapper.fromJson(bindingsValueAsString);

    // With a uuid, the value is cast to that type, or to its list type when multiple. Without a
    // uuid but with multiple, a non-list value is cast to a list of its own type, e.g. a decoded
    // integer becomes a list of integer. Otherwise the value stays as decoded.
    if(type != null) {
      value = type.cast(value, getSession());
    } else if (multiple && !value.getType().isListType()) {
      value = value.getType().listOf().cast(value, getSession());
    }
    // Primitive bindings carry no type name.
    return new RpaBinding(bindingsType, value, null);
  }

  private RpaBinding createDatatypeBinding(JsonObject jsonObject, BindingsType bindingsType, JsonElement bindingsValueAsElement, boolean multiple)
      throws RpaServletException {
    String bindingsValueAsString = bindingsValueAsElement.toString();
    com.torneno.core.expr.portable.Type<?> type = getTypeFromBinding(jsonObject, multiple);

    // Datatype bindings require a uuid; if it is missing or JSON null, the type is null and this
    // error is raised.
    if (type == null) {
      throw new RpaServletException(ErrorCode.RPA_EVALUATION_WORKFLOW_BINDINGS_DATATYPE_MISSING_UUID);
    }
    JsonPrimitive qNameAsJsonPrimitive = jsonObject
        .getAsJsonPrimitive(BindingsConstants.BINDINGS_UUID);
    String qnameAsString = qNameAsJsonPrimitive.getAsString();

    Value<?> value = rpaBindingJsonMapper.fromJson(bindingsValueAsString);
    // The cast aligns the decoded value with the datatype, or with its list form when multiple.
    Value<?> bindingsValue = type.cast(value, getSession());
    return new RpaBinding(bindingsType, bindingsValue, qnameAsString);
  }

  /**
   * Resolves the uuid text through Type.getType and wraps the result in listOf when multiple.
   * Returns null when uuid is absent or JSON null.
   */
  private com.torneno.core.expr.portable.Type<?> getTypeFromBinding(JsonObject jsonObject, boolean multiple) {
    JsonElement qNameAsJsonPrimitive = jsonObject
            .get(BindingsConstants.BINDINGS_UUID);
    com.torneno.core.expr.portable.Type<?> type = null;
    if(qNameAsJsonPrimitive != null && !qNameAsJsonPrimitive.isJsonNull()) {
      String qnameAsString = qNameAsJsonPrimitive.getAsString();
      type = com.torneno.core.expr.portable.Type.getType(qnameAsString);
      if(multiple) {
        type = type.listOf();
      }
    }
    return type;
  }

  /**
   * Builds a fresh session on each call from the current user's context, so casts follow that
   * user's locale and time zone.
   */
  private Session getSession() {
    ServiceContext currentUserContext = currentUserSupplier.get();
    return new SessionImpl(currentUserContext.getLocale(), currentUserContext.getTimeZone());
  }

  private BindingsType getBindingsType(String bindingsTypeAsString) {
    BindingsType bindingsType;
    try {
      // Locale.ROOT keeps the upper-casing independent of the default locale, so "cdt" or "Cdt"
      // both map to CDT.
      bindingsType = BindingsType.valueOf(bindingsTypeAsString.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      String acceptedValues = Arrays.stream(BindingsType.values())
          .map(BindingsType::name)
          .collect(Collectors.joining(", "));
      // The error carries the accepted names, "PRIMITIVE, CDT, ICT", followed by the text that was
      // received.
      throw new RpaServletRuntimeException(
          ErrorCode.RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_VALID_TYPE, acceptedValues, bindingsTypeAsString);
    }
    return bindingsType;
  }

  @Override
  public JsonElement serialize(RpaBinding src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject binding = new JsonObject();
    // Writes the lowercase name, e.g. CDT becomes "cdt", which getBindingsType accepts when read
    // back.
    binding.addProperty(BindingsConstants.BINDINGS_TYPE, src.getBindingsType().name().toLowerCase(Locale.ROOT));
    binding.addProperty(BindingsConstants.BINDINGS_UUID, src.getQName());
    Value<?> bindingsValue = src.getBindingsValue();
    // The value becomes JSON text through the non-reversible context and is then parsed, so it is
    // embedded as a JSON structure rather than as a quoted string.
    JsonElement valueAsJsonElement = JSON_PARSER.parse(bindingsValue.toJson(JSON_CONTEXT));
    binding.add(BindingsConstants.BINDINGS_VALUE, valueAsJsonElement);
    return binding;
  }
}
