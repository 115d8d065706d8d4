// Stand-in of the host platform's string helpers, not the real thing.
package com.torneno.core.expr.portable.string;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
