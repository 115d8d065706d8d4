// Stand-in of the host platform's default expression session, not the real thing.
package com.torneno.core.data;

import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.common.SessionImpl;
import java.util.Locale;
import java.util.TimeZone;

public final class DefaultSession {
    private static final Session DEFAULT = new SessionImpl(Locale.US, TimeZone.getTimeZone("GMT"));

    private DefaultSession() {
    }

    public static Session getDefaultSession() {
        return DEFAULT;
    }
}
