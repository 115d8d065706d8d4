// Stand-in of the host platform's extended group service, not the real thing.
package com.torneno.ag;

import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;

public interface ExtendedGroupService extends GroupService {
    Group getGroup(Long groupId) throws InvalidGroupException;

    Group[] getGroupsForUserByRole(String username, int role);

    User[] getMemberUsers(Long[] groupIds);
}
