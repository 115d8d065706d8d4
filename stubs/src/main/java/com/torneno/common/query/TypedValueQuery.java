// Stand-in of the host platform's typed value query builder, not the real thing.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public final class TypedValueQuery {
    private TypedValueQuery() {
    }

    /** Booleans compare as the integers 1 and 0, whole numbers as longs. */
    static Object comparable(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    public static final class TypedValueBuilder {
        private TypedValueBuilder() {
        }

        public static final class LogicalOp {
            private LogicalOp() {
            }

            public static Criteria or(Criteria... criteria) {
                return properties -> Arrays.stream(criteria).anyMatch(c -> c.matches(properties));
            }
        }

        public static final class FilterOpExpr {
            private FilterOpExpr() {
            }

            public static Criteria newFilter(String field, FilterOperator operator, String alias, TypedValue value) {
                String key = alias.isEmpty() ? field : alias + "." + field;
                Object wanted = value.getValue();
                if (operator == FilterOperator.IN) {
                    Collection<?> options = wanted instanceof Object[] ? Arrays.asList((Object[]) wanted) : (Collection<?>) wanted;
                    return properties -> options.stream().anyMatch(o -> Objects.equals(comparable(o), comparable(properties.get(key))));
                }
                return properties -> Objects.equals(comparable(wanted), comparable(properties.get(key)));
            }
        }
    }
}
