// Stand-in of the host platform's process variable, not the real thing.
package com.torneno.suiteapi.process;

/**
 * Holds a variable's fixed description; only its value can change after construction.
 */
public class ProcessVariable {
    private final String friendlyName;
    private final Long instanceType;
    private final boolean parameter;
    private final boolean required;
    private Object value;

    public ProcessVariable(String friendlyName, Long instanceType, boolean parameter, boolean required) {
        this.friendlyName = friendlyName;
        this.instanceType = instanceType;
        this.parameter = parameter;
        this.required = required;
    }

    public boolean isParameter() {
        return parameter;
    }

    public boolean isRequired() {
        return required;
    }

    public Long getInstanceType() {
        return instanceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
