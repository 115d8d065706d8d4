// Stand-in of the host platform's named, typed rule parameter, not the real thing.
package com.torneno.suiteapi.rules;

public class NamedTypedValue {
    private final String name;
    private final Long instanceType;

    public NamedTypedValue(String name, Long instanceType) {
        this.name = name;
        this.instanceType = instanceType;
    }

    public String getName() {
        return name;
    }

    public Long getInstanceType() {
        return instanceType;
    }
}
