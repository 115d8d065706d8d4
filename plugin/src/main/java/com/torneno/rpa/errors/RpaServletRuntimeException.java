/*
 * Unchecked counterpart of RpaServletException with the same error code and arguments, so each can
 * be rethrown as the other.
 */
package com.torneno.rpa.errors;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class RpaServletRuntimeException extends AppianRuntimeException {

    public RpaServletRuntimeException(final ErrorCode errorCode, final Object... args) {
        super(errorCode, args);
    }

    /**
     * Lets a checked error pass through code that only allows unchecked exceptions, keeping its
     * code and arguments.
     */
    public RpaServletRuntimeException(final RpaServletException e) {
        super(e.getErrorCode(), e.getErrorCodeArguments());
    }

    @Override
    public Object[] getErrorCodeArguments() {
        return super.getErrorCodeArguments();
    }

}
