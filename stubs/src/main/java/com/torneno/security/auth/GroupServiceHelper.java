// Stand-in of the host platform's helper for membership in groups named by uuid, not the real thing.
package com.torneno.security.auth;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import standin.host.HostDirectory;

public class GroupServiceHelper {
    public boolean[] isUserMemberOfAuthGroups(String username, String[] groupUuids) throws InvalidGroupException {
        HostDirectory directory = HostDirectory.get();
        boolean[] members = new boolean[groupUuids.length];
        for (int i = 0; i < groupUuids.length; i++) {
            String uuid = groupUuids[i];
            Long groupId = directory.groupByUuid(uuid)
                .orElseThrow(() -> new InvalidGroupException(ErrorCode.INVALID_GROUP, uuid)).getId();
            members[i] = directory.isMember(username, groupId);
        }
        return members;
    }
}
