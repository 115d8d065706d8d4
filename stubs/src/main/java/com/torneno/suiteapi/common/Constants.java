// Stand-in of the host platform's common constants, not the real thing.
package com.torneno.suiteapi.common;

public final class Constants {
    public static final int SORT_ORDER_ASCENDING = 0;
    public static final int SORT_ORDER_DESCENDING = 1;

    private Constants() {
    }
}
