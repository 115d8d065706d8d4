// Stand-in of the host platform's path to a property of a connected system's configuration, not the real thing.
package com.appian.connectedsystems.templateframework.sdk.configuration;

import java.util.Arrays;
import java.util.List;

public class PropertyPath {
    private final List<String> keys;

    public PropertyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    public List<String> getKeys() {
        return keys;
    }
}
