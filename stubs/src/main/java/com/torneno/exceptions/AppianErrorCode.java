// Stand-in of the host platform's error code contract, not the real thing.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

public interface AppianErrorCode {
    String getMessage(LocaleFormatter formatter, Object... args);
}
