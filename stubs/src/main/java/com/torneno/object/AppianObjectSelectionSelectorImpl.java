// Stand-in of the host platform's selection of the host's objects by criteria, not the real thing.
package com.torneno.object;

import com.torneno.common.query.Criteria;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.SelectContext;
import com.torneno.object.selector.SelectType;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;

public class AppianObjectSelectionSelectorImpl implements AppianObjectSelection {
    private final Criteria criteria;
    private final SelectContext context;
    private final SelectType[] select;

    public AppianObjectSelectionSelectorImpl(Criteria criteria, SelectContext context, SelectType[] select) {
        this.criteria = criteria;
        this.context = context;
        this.select = select;
    }

    @Override
    public ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName[] properties) {
        throw new UnsupportedOperationException("process issue");
    }
}
