package com.torneno.rpa.conversion.bindings;

import com.torneno.core.expr.portable.Value;

/**
 * Conversion between Java PortableValue and JSON strings as defined in RPA API integration
 */
public interface RpaBindingDeserializer {
    /**
     * Generates Portable Value from the JSON String
     *
     * @param fromJson json we want to deserialize
     * @return {@link Value}
     */
    Value<?> fromJson(String fromJson);
}
