// Stand-in of the host platform's configuration of a connected system in its Java form, not the real thing.
package com.appian.connectedsystems.templateframework.sdk.configuration;

public class ConfigurationDescriptor {
    private final PropertyState rootState;

    public ConfigurationDescriptor(PropertyState rootState) {
        this.rootState = rootState;
    }

    public PropertyState getRootState() {
        return rootState;
    }
}
