// Stand-in of the host platform's exception for a group that does not exist, not the real thing.
package com.torneno.suiteapi.common.exceptions;

public class InvalidGroupException extends AppianException {
    public InvalidGroupException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
