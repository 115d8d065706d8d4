// Stand-in of the host platform's constants of its system groups, not the real thing.
package com.torneno.ag.constant;

public final class Constants {
    public static final String UUID_GROUP_ROLE_DESIGNERS = "SYSTEM_GROUP_DESIGNERS";
    public static final String UUID_GROUP_ROLE_RPA_OPERATIONS_MANAGERS = "SYSTEM_GROUP_RPA_OPERATIONS_MANAGERS";

    private Constants() {
    }
}
