// Stand-in of the host platform's filter operators, not the real thing.
package com.torneno.common.query;

public enum FilterOperator {
    EQUALS,
    IN
}
