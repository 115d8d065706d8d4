// Stand-in of the host platform's exception for a function called with the wrong number of arguments, not the real thing.
package com.torneno.core.expr.exceptions;

import com.torneno.core.expr.portable.Value;

public class ParameterCountException extends ExpressionRuntimeException {
    public ParameterCountException(String message) {
        super(message);
    }

    public static void check(Value[] args, int min, int max) {
        int count = args == null ? 0 : args.length;
        if (count < min || count > max) {
            throw new ParameterCountException("Expected " + (min == max ? String.valueOf(min) : min + " to " + max)
                + " parameter(s), but found " + count + ".");
        }
    }
}
