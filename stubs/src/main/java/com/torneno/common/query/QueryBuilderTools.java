// Stand-in of the host platform's query builder tools, not the real thing.
package com.torneno.common.query;

public final class QueryBuilderTools {
    private QueryBuilderTools() {
    }

    public static final class SearchOp {
        private SearchOp() {
        }

        public static Criteria searchQuery(String phrase, String alias) {
            throw new UnsupportedOperationException("process issue");
        }
    }
}
