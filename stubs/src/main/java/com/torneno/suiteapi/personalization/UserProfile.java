// Stand-in of the host platform's user profile (a user with type, status and preferences), not the real thing.
package com.torneno.suiteapi.personalization;

public class UserProfile extends User {
    public static final Long USER_TYPE_BASIC = 1L;
    public static final Long USER_TYPE_SYS_ADMIN = 2L;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 0;

    protected Long userTypeId;
    protected int status;

    public Long getUserTypeId() {
        return userTypeId;
    }

    public int getStatus() {
        return status;
    }
}
