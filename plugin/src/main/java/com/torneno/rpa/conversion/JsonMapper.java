package com.torneno.rpa.conversion;

import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.model.ExecuteResponse;

import java.io.Reader;

/**
 * Conversion between Java POJOs and JSONs used by RPA API integration
 */
public interface JsonMapper {

    /**
     * Generates portable value from the JSON
     *
     * @param fromJson json we want to deserialize
     * @return {@link Value}
     */
    Value<?> fromJson(Reader fromJson) throws RpaServletException;

    /**
     * Generates JSON from the object
     *
     * @param response object we want to serialize
     * @return {@link String} representation of JSON object
     */
    String pojoToJson(ExecuteResponse response);
}
