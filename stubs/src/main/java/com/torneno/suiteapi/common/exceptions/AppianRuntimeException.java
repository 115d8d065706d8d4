// Stand-in of the host platform's unchecked exception with an error code, not the real thing.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianRuntimeException extends RuntimeException {
    private final ErrorCode errorCode;
    private final Object[] args;

    public AppianRuntimeException(ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage(new LocaleFormatter(Locale.US), args));
        this.errorCode = errorCode;
        this.args = args;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getErrorCodeArguments() {
        return args;
    }

    public String getLocalizedMessage(Locale locale) {
        return errorCode.getMessage(new LocaleFormatter(locale), args);
    }
}
