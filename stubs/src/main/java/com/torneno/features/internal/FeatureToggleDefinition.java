// Stand-in of the host platform's definition of a feature toggle and its default, not the real thing.
package com.torneno.features.internal;

public class FeatureToggleDefinition {
    private final String name;
    private final boolean defaultValue;

    public FeatureToggleDefinition(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }
}
