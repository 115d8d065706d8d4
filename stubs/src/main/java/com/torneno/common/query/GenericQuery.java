// Stand-in of the host platform's generic query builder, not the real thing.
package com.torneno.common.query;

public final class GenericQuery {
    private GenericQuery() {
    }

    public static final class GenericBuilder {
        private GenericBuilder() {
        }

        public static final class LogicalOp {
            private LogicalOp() {
            }

            public static Criteria and(Criteria... criteria) {
                throw new UnsupportedOperationException("process issue");
            }
        }
    }
}
