package com.torneno.rpa.conversion.bindings;

import com.torneno.core.expr.portable.Value;

/**
 * Conversion between Java PortableValue and JSON strings as defined in RPA API integration
 */
public interface RpaBindingJsonMapper {

    /**
     * Generates JSON String from the Portable Value
     *
     * @param value portable value we want to serialize
     * @return {@link String} JSON representation of portable value
     */
    String toJson(Value<?> value);

    /**
     * Generates Portable Value from the JSON String
     *
     * @param fromJson json we want to deserialize
     * @return {@link Value}
     */
    Value<?> fromJson(String fromJson);
}
