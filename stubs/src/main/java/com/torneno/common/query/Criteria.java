// Stand-in of the host platform's query criteria (a tree of and, or and filters), not the real thing.
package com.torneno.common.query;

import java.util.Map;

@FunctionalInterface
public interface Criteria {
    /** Whether an object with these properties (property name -> stored value) meets the criteria. */
    boolean matches(Map<String, Object> properties);
}
