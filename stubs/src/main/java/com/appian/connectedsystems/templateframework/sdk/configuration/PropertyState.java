// Stand-in of the host platform's state of a configuration property (a value or nested properties), not the real thing.
package com.appian.connectedsystems.templateframework.sdk.configuration;

import java.util.Map;

public class PropertyState {
    private final Object value;

    public PropertyState(Object value) {
        this.value = value;
    }

    /** The value found by following the path's keys through nested maps, or null. */
    public Object getValueAtPath(PropertyPath path) {
        Object at = value;
        for (String key : path.getKeys()) {
            if (!(at instanceof Map)) {
                return null;
            }
            at = ((Map<?, ?>) at).get(key);
        }
        return at;
    }
}
