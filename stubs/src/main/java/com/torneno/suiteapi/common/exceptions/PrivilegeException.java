// Stand-in of the host platform's exception for a caller without the privilege asked for, not the real thing.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends AppianException {
    public PrivilegeException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
