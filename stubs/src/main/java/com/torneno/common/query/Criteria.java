// Stand-in of the host platform's query criteria (a tree of and, or and filters), not the real thing.
package com.torneno.common.query;

public interface Criteria {
}
