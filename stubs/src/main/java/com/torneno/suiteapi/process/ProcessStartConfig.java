// Stand-in of the host platform's settings of a process start, not the real thing.
package com.torneno.suiteapi.process;

public class ProcessStartConfig {
    private final ProcessVariable[] parameters;

    public ProcessStartConfig(ProcessVariable[] parameters) {
        this.parameters = parameters;
    }

    public ProcessVariable[] getParameters() {
        return parameters;
    }
}
