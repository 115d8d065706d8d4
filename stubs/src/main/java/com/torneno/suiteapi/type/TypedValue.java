// Stand-in of the host platform's typed value of the host's API (type id plus value), not the real thing.
package com.torneno.suiteapi.type;

public class TypedValue {
    private final Long instanceType;
    private final Object value;

    public TypedValue(Long instanceType, Object value) {
        this.instanceType = instanceType;
        this.value = value;
    }

    public Long getInstanceType() {
        return instanceType;
    }

    public Object getValue() {
        return value;
    }
}
