// Stand-in of the host platform's object selector, not the real thing.
package com.torneno.object.selector;

public interface Select {
}
