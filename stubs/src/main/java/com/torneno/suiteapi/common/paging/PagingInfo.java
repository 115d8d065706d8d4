// Stand-in of the host platform's paging of a query, not the real thing.
package com.torneno.suiteapi.common.paging;

import java.util.List;

public class PagingInfo {
    private final int startIndex;
    private final int batchSize;
    private final List<SortInfo> sort;

    public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
        this.startIndex = startIndex;
        this.batchSize = batchSize;
        this.sort = sort;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public List<SortInfo> getSort() {
        return sort;
    }
}
