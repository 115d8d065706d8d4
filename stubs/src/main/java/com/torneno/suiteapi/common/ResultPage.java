// Stand-in of the host platform's page of results, not the real thing.
package com.torneno.suiteapi.common;

public class ResultPage {
    private final Object results;
    private final int totalCount;

    public ResultPage(Object results, int totalCount) {
        this.results = results;
        this.totalCount = totalCount;
    }

    public Object getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
