// Stand-in of the host platform's type service, not the real thing.
package com.torneno.suiteapi.type;

import com.torneno.core.expr.portable.Type;

public interface TypeService {
    Type<?> getType(Long id);
}
