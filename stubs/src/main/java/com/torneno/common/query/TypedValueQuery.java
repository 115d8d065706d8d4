// Stand-in of the host platform's typed value query builder, not the real thing.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;

public final class TypedValueQuery {
    private TypedValueQuery() {
    }

    public static final class TypedValueBuilder {
        private TypedValueBuilder() {
        }

        public static final class LogicalOp {
            private LogicalOp() {
            }

            public static Criteria or(Criteria... criteria) {
                throw new UnsupportedOperationException("process issue");
            }
        }

        public static final class FilterOpExpr {
            private FilterOpExpr() {
            }

            public static Criteria newFilter(String field, FilterOperator operator, String alias, TypedValue value) {
                throw new UnsupportedOperationException("process issue");
            }
        }
    }
}
