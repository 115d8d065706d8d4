// Stand-in of the host platform's evaluation path handed to functions, not the real thing.
package com.torneno.core.expr;

public class EvalPath {
}
