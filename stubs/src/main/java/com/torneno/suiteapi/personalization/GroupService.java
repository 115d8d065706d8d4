// Stand-in of the host platform's group service, not the real thing.
package com.torneno.suiteapi.personalization;

import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface GroupService {
    int USER_ROLE_MEMBER = 0;
    int USER_ROLE_ADMINISTRATOR = 1;

    boolean isUserMember(String username, Long groupId) throws InvalidGroupException, PrivilegeException;

    boolean[] isUserMemberOfGroups(String username, Long[] groupIds);
}
