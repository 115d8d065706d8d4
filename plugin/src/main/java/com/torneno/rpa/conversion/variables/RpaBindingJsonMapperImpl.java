/*
 * Converts a portable Value to JSON text and back by passing it through the Variant type. Writing
 * uses a fixed JSON context; reading unwraps the parsed variant to its runtime value.
 */
package com.torneno.rpa.conversion.variables;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.JsonConstants;
import com.torneno.core.expr.portable.JsonConstantsBuilder;
import com.torneno.core.expr.portable.JsonContext;
import com.torneno.core.expr.portable.JsonContextBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.conversion.bindings.RpaBindingJsonMapper;

import java.io.IOException;

public class RpaBindingJsonMapperImpl implements RpaBindingJsonMapper {


  /**
   * Keeps common variants in their full form, uses "#v" as the key for both string key-value
   * entries and integer values, and writes null fields instead of skipping them.
   */
  private final static JsonContext JSON_CONTEXT = new JsonContext(
      new JsonContextBuilder().setShortcircuitCommonVariants(false).setJsonConstants(
          new JsonConstants(
              new JsonConstantsBuilder().setStringKeyValueKey("#v").setIntegerValueKey(
                  "#v"))).setSkipNullField(false));

  @Override
  public String toJson(Value<?> value) {
    // Wraps the value in a Variant so the JSON also records its type, letting fromJson rebuild a
    // value of that same type.
    Variant variantValue = new Variant(value);
    return Type.VARIANT.valueOf(variantValue).toJson(JSON_CONTEXT);
  }

  @Override
  public Value<?> fromJson(String json) {
    try {
      Value<Variant> variantValue = Type.VARIANT.fromJsonValue(json);
      // The result's type is whatever the JSON encoded; callers cast it afterwards if they need a
      // specific type.
      return variantValue.getRuntimeValue();
    } catch (IOException e) {
      // The checked IOException is rethrown as an unchecked exception that keeps the cause.
      throw new IllegalArgumentException("Invalid Json for RPA binding", e);
    }
  }
}
