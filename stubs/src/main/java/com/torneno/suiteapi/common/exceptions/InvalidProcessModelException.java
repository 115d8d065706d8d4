// Stand-in of the host platform's exception for a process model that does not exist, not the real thing.
package com.torneno.suiteapi.common.exceptions;

public class InvalidProcessModelException extends AppianException {
    public InvalidProcessModelException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
