/*
 * Reads an HTTP request body as UTF-8 and deserializes it into an RpaEvaluateRequest through
 * RpaRequestSerializer. Both JSON parse failures and the serializer's runtime errors are turned
 * into a checked RpaServletException, so callers handle a single exception type.
 */
package com.torneno.rpa.handler.user.evaluate;

import com.torneno.rpa.conversion.variables.RpaRequestSerializer;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.errors.RpaServletRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class RpaRequestBodyParser {
    private final RpaRequestSerializer rpaRequestSerializer;

    public RpaRequestBodyParser(RpaRequestSerializer rpaRequestSerializer) {
        this.rpaRequestSerializer = rpaRequestSerializer;
    }

    public RpaEvaluateRequest parseRequestBodyToMap(HttpServletRequest request) throws IOException, RpaServletException {
        ServletInputStream body = request.getInputStream();

        // Try-with-resources closes the reader, and with it the request's input stream, after
        // deserialization.
        try (InputStreamReader reader = new InputStreamReader(body, StandardCharsets.UTF_8)) {
            return rpaRequestSerializer.deserializeEvaluateRequest(reader);
        } catch (JsonSyntaxException | JsonIOException e) {
            // Malformed or unreadable JSON maps to the JSON-invalid code, and the Gson message is
            // not carried over.
            throw new RpaServletException(ErrorCode.RPA_EVALUATION_JSON_INVALID);
        } catch (RpaServletRuntimeException e) {
            // Rewraps the serializer's unchecked exception as the checked RpaServletException.
            throw new RpaServletException(e);
        }
    }
}
