// Stand-in of the host platform's generic query builder, not the real thing.
package com.torneno.common.query;

import java.util.Arrays;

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
                return properties -> Arrays.stream(criteria).allMatch(c -> c.matches(properties));
            }
        }
    }
}
