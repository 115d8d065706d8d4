// Stand-in of the host platform's extended user service, not the real thing.
package com.torneno.ag;

import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.User;

public interface ExtendedUserService {
    String getUsernameByUuid(String uuid);

    User[] getUsers(String[] usernames);

    ResultPage findActiveSystemAdminsPaging(boolean flag, int startIndex, int batchSize, int sortBy, int sortOrder);

    ResultPage getDeactivatedUsersPaging(int startIndex, int batchSize, int sortBy, int sortOrder);

    ResultPage getUsersForGroupByRolePaging(Long groupId, int role, int startIndex, int batchSize, int sortBy, int sortOrder)
        throws InvalidGroupException;
}
