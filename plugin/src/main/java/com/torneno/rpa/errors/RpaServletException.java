/*
 * Checked exception that carries an error code and its arguments, and can be built from its
 * runtime counterpart.
 */
package com.torneno.rpa.errors;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class RpaServletException extends AppianException {

    public RpaServletException(final ErrorCode errorCode, final Object... args) {
        super(errorCode, args);
    }

    /**
     * Copies the code and arguments, so converting between the two exception types keeps the same
     * error details.
     */
    public RpaServletException(final RpaServletRuntimeException e) {
        super(e.getErrorCode(), e.getErrorCodeArguments());
    }

    @Override
    public Object[] getErrorCodeArguments() {
        return super.getErrorCodeArguments();
    }

}
