// Stand-in of the host platform's system roles and their groups, not the real thing.
package com.torneno.security.authz;

public enum SystemRoleAeImpl {
    DESIGNER(1L),
    SERVICE_ACCOUNT(2L),
    RPA_OPERATIONS_MANAGER(3L);

    private final Long groupId;

    SystemRoleAeImpl(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }
}
