// Stand-in of the host platform's selection of objects, not the real thing.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;

public interface AppianObjectSelection {
    ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName[] properties);
}
